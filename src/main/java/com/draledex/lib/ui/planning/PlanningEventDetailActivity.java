/*
 * Shows one planning event (a live) loaded by id, lets the user set their participation, and
 * offers a join button once the live is online. onCreate creates a task with service code 303 to
 * load the detail, and optionally a 300 task that posts a participation value taken from the
 * intent. Every task result comes back through update, which dispatches on the Integer service
 * code. A 303 success parses the JSON into mLiveDetailed, builds the views and triggers a 304
 * state request. A 304 success wires the join button to a 305 request, whose result is a quoted
 * URL opened in LiveActivity.
 */
package com.draledex.lib.ui.planning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.LiveDetailed;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.ui.mediastore.LiveActivity;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class PlanningEventDetailActivity extends MyAbstractActivity implements Observer, MyAbstractActivity.SignalRLiveListener {
    public static final String ARG_PLANNING_EVENT = "planning_event";
    /**
     * Intent key for the int event id; a missing extra yields 0, which is still sent to the tasks.
     */
    public static final String ARG_PLANNING_EVENT_ID = "planning_event_id";
    private static final String TAG = "PlanningEventDetailActi";
    private Button mBtNotParticipate, mBtParticipate, mBtPerhapsParticipate, mButtonJoin;
    private View mVisibilityParticipateChoice;
    private SimpleDateFormat mEventDF;
    /**
     * Null until a 303 result is parsed in update. initViews and updateViews dereference it
     * unchecked, so they must only run after it is set; onOptionsItemSelected and liveIsOnline
     * check it first.
     */
    private LiveDetailed mLiveDetailed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventDF = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE dd MMMM"), Locale.getDefault());
        mEventDF.setTimeZone(UtilDate.getCurrentServerTimezone(getApplicationContext()));
        setContentView(R.layout.planning_event_detail_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Év" + "énement");

        // Same id feeds both the detail load and the optional participation post below.
        int idLive = getIntent().getIntExtra(ARG_PLANNING_EVENT_ID, 0);

        if (mLiveDetailed != null)
            initViews();
        // Code 303 is the detail load; it posts no data, and its result is the event JSON or an
        // {"ERROR":"..."} object.
        ObservableTaskPlanningEvent observableTaskMediathequeAlbums = new ObservableTaskPlanningEvent(getApplicationContext(), 303, idLive, null);
        observableTaskMediathequeAlbums.addObserver(this);
        // An extra equal to "will_participate_event" posts "1" (participate); any other value,
        // including null, posts "0". This post can finish before the detail arrives, in which case
        // update skips the colour refresh because mLiveDetailed is still null.
        if (getIntent().hasExtra("will_participate_event_value")) {
            if (getIntent().getStringExtra("will_participate_event_value")!=null && getIntent().getStringExtra("will_participate_event_value").equals("will_participate_event")) {
                ObservableTaskPlanningEvent eventParticipateTask = new ObservableTaskPlanningEvent(getApplicationContext(), 300, idLive, "1");
                eventParticipateTask.addObserver(this);
            } else {
                ObservableTaskPlanningEvent eventParticipateTask = new ObservableTaskPlanningEvent(getApplicationContext(), 300, idLive, "0");
                eventParticipateTask.addObserver(this);
            }

        }
    }

    /**
     * Called from update once the 303 result is parsed. It swaps the loading indicator for the
     * event container, fills the texts and picks past-event or upcoming-event controls.
     */
    private void initViews() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.tv_currently_loading).setVisibility(View.GONE);
        findViewById(R.id.planning_event_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_event_title)).setText(mLiveDetailed.mTitle);
        // Each date goes server ISO string, then millisecond string, then Long, then a formatted
        // short date or hour. The same conversion is repeated for start and end.
        String beginShortDate = UtilDate.getShortFormater().format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mStartDate, this.getApplicationContext())));
        String beginTime = UtilDate.getHourFormater(this.getApplicationContext()).format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mStartDate, this.getApplicationContext())));
        String endShortDate = UtilDate.getShortFormater().format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, this.getApplicationContext())));
        String endTime = UtilDate.getHourFormater(this.getApplicationContext()).format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, this.getApplicationContext())));

        ((TextView) findViewById(R.id.tv_event_date_begin)).setText(String.format(getString(R.string.from_date_at_hour), beginShortDate, beginTime));
        ((TextView) findViewById(R.id.tv_event_date_end)).setText(String.format(getString(R.string.to_date_at_hour), endShortDate, endTime));
        ((TextView) findViewById(R.id.tv_event_owner)).setText(String.format(getString(R.string.organized_by), mLiveDetailed.mHost.mPseudo));
        ((TextView) findViewById(R.id.tv_users_list)).setText(String.format(getString(R.string.ils_participent_levenement), String.valueOf(mLiveDetailed.mParticipatingUsers == null ? 0 : mLiveDetailed.mParticipatingUsers.size())));
        // Join button is only looked up here; it stays hidden until a 304 success or a
        // liveIsOnline call reveals it.
        mButtonJoin = findViewById(R.id.btn_join_live);

        mBtParticipate = findViewById(R.id.bt_participate);
        mBtPerhapsParticipate = findViewById(R.id.bt_perhaps_participate);
        mBtNotParticipate = findViewById(R.id.bt_not_participate);
        mVisibilityParticipateChoice = findViewById(R.id.ll_event_actions);

        TextView tvEventDescription = findViewById(R.id.tv_event_description);
        // Only an exact empty string gets the grey, centered placeholder; a null description goes
        // to the else branch and is set as is.
        if ("".equals(mLiveDetailed.mDescription)) {
            tvEventDescription.setText(R.string.no_description);
            tvEventDescription.setGravity(Gravity.CENTER_HORIZONTAL);
            tvEventDescription.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else {
            tvEventDescription.setText(mLiveDetailed.mDescription);
        }
        // End time already past: participation choices become INVISIBLE (they keep their layout
        // space) and the replay button is shown instead.
        if (Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, this.getApplicationContext())) < Calendar.getInstance().getTimeInMillis()) {
            mVisibilityParticipateChoice.setVisibility(View.INVISIBLE);
            Button btnEventUrl = findViewById(R.id.bt_event_url);
            btnEventUrl.setVisibility(View.VISIBLE);

            // Replay opens only with a non-null, non-empty URL; otherwise the button stays visible
            // but disabled with a not-available label.
            if (mLiveDetailed.mReplayUrl != null && !"".equals(mLiveDetailed.mReplayUrl)) {
                btnEventUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), LiveActivity.class);
                        intent.putExtra("url_to_load", mLiveDetailed.mReplayUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            } else {
                btnEventUrl.setText(getString(R.string.replay_not_available));
                btnEventUrl.setEnabled(false);
            }
        } else {
            // The three buttons post participation codes 1 (participate), 3 (maybe) and 0 (not),
            // matching the values updateViews highlights. The posted value is echoed back and
            // applied in update's last branch.
            mBtParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this,getString(R.string.GA_CATEGORY_LIVE),getString(R.string.GA_TIMING_LIVE_DETAIL),getString(R.string.GA_TIMING_LIVE_PARTICIPATE));
                    ObservableTaskPlanningEvent eventParticipateTask = new ObservableTaskPlanningEvent(getApplicationContext(), 300, mLiveDetailed.mId, "1");
                    eventParticipateTask.addObserver(PlanningEventDetailActivity.this);
                }
            });

            mBtPerhapsParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this,getString(R.string.GA_CATEGORY_LIVE),getString(R.string.GA_TIMING_LIVE_DETAIL),getString(R.string.GA_TIMING_LIVE_MAYBE));
                    ObservableTaskPlanningEvent eventParticipateTask = new ObservableTaskPlanningEvent(getApplicationContext(), 300, mLiveDetailed.mId, "3");
                    eventParticipateTask.addObserver(PlanningEventDetailActivity.this);
                }
            });

            mBtNotParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this,getString(R.string.GA_CATEGORY_LIVE),getString(R.string.GA_TIMING_LIVE_DETAIL),getString(R.string.GA_TIMING_LIVE_NOT_PARTICIPATE));
                    ObservableTaskPlanningEvent eventParticipateTask = new ObservableTaskPlanningEvent(getApplicationContext(), 300, mLiveDetailed.mId, "0");
                    eventParticipateTask.addObserver(PlanningEventDetailActivity.this);
                }
            });
        }
        // initViews already set the owner and count texts; updateViews sets them again, recolours
        // the buttons and starts the 304 state request.
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume so liveIsOnline calls reach this screen.
        setSignalRLiveListener(this);
    }

    /**
     * Called after the detail load and after each participation reply, so each call also sends a
     * fresh 304 request.
     */
    private void updateViews() {
        String str_user_participating_nb = String.format(getString(R.string.ils_participent_levenement), String.valueOf(mLiveDetailed.mParticipatingUsers == null ? 0 : mLiveDetailed.mParticipatingUsers.size()));
        ((TextView) findViewById(R.id.tv_event_owner)).setText(String.format(getString(R.string.organized_by), mLiveDetailed.mHost.mPseudo));
        ((TextView) findViewById(R.id.tv_users_list)).setText(str_user_participating_nb);

        int primaryColor = ContextCompat.getColor(getApplicationContext(), R.color.primaryColor);
        int white = ContextCompat.getColor(getApplicationContext(), R.color.white);

        // The matching button gets inverted colours (white text on primary) and the others the
        // plain style. For example, a value of 3 highlights only "perhaps". A value outside 0, 1,
        // 3 leaves all three plain, and a null status leaves the colours untouched.
        if (mLiveDetailed.mParticipation != null && mLiveDetailed.mParticipation.mParticipation != null) {
            mBtParticipate.setTextColor(1 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtParticipate.setBackgroundColor(1 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);

            mBtPerhapsParticipate.setTextColor(3 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtPerhapsParticipate.setBackgroundColor(3 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);

            mBtNotParticipate.setTextColor(0 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtNotParticipate.setBackgroundColor(0 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);
        }

        getStateMeeting();
    }

    private void getStateMeeting() {
        // Payload is assembled by string concatenation: the server URL in quotes and the numeric
        // id unquoted, as {"server" : "<url>", "eventId":<id>}.
        String stringMeetingJSONExemple = "{\"server\" : \"" + mLiveDetailed.mServerUrl + "\", \"eventId\":" + mLiveDetailed.mId + "}";
        ObservableTaskPlanningEvent observableStandbyLive = new ObservableTaskPlanningEvent(getApplicationContext(), 304, mLiveDetailed.mId, stringMeetingJSONExemple);
        observableStandbyLive.addObserver(this);
    }

    /**
     * Same payload as getStateMeeting but with code 305. Its result, a quoted URL, is opened in
     * update.
     */
    private void joinMeeting() {
        String stringMeetingJSONExemple = "{\"server\" : \"" + mLiveDetailed.mServerUrl + "\", \"eventId\":" + mLiveDetailed.mId + "}";
        ObservableTaskPlanningEvent observableStandbyLive = new ObservableTaskPlanningEvent(getApplicationContext(), 305, mLiveDetailed.mId, stringMeetingJSONExemple);
        observableStandbyLive.addObserver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.planning_event, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_EVENT_DETAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the system calendar editor prefilled with the event. A missing start or end date
        // is sent as 0L.
        if (item.getItemId() == R.id.action_add_to_calendar) {


            // Returns false while the detail has not loaded, so the tap is not consumed.
            if (mLiveDetailed == null) {
                return false;
            }

            try {
                final Intent intent = new Intent(Intent.ACTION_EDIT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra(Events.TITLE, mLiveDetailed.mTitle)
                        .putExtra(Events.DESCRIPTION, mLiveDetailed.mDescription)
                        .putExtra(Events.ALL_DAY, false)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mLiveDetailed.mStartDate != null ? UtilDate.getTimeStampFromIsoServer(mLiveDetailed.mStartDate, PlanningEventDetailActivity.this) : 0L)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mLiveDetailed.mEndDate != null ? UtilDate.getTimeStampFromIsoServer(mLiveDetailed.mEndDate, PlanningEventDetailActivity.this) : 0L);

                startActivity(intent);
            } catch (ParseException e) {
                Log.e(TAG, "EXCEPTION: onOptionsItemSelected() - Failed to add event to calendar -> Exception raised : " + e.getMessage());
                e.printStackTrace();
            }

            return true;
        }

        // Up navigation simply closes the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return false;
    }


    @Override
    public void update(Observable observable, Object o) {

        // Task replies can arrive after the activity has gone; touching views then is pointless,
        // so they are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        MyLogs.e(getLocalClassName() + " - Update called");

        // Assumes every observed object is an ObservableTaskPlanningEvent and that o carries its
        // Integer service code.
        String result = ((ObservableTaskPlanningEvent) observable).getmResult();
        // Results containing this text are ignored entirely, except for the detail load.
        if (!result.contains("Connexion impossible") || Integer.valueOf(303).equals(o)) {
            Integer service = (Integer) o;
            // For the meeting state request, an error or a literal "null" or "false" result leaves
            // the join button as it is. Any other result means the live can be joined now.
            if (304 == service) {
                if (result.startsWith("{\"ERROR\":\"") || "null".equals(result) || "false".equals(result)) {
                    // "false" replaces the join listener with a no-op; "null" or an error keeps
                    // whatever listener was set before.
                    if ("false".equals(result)) {
                        mButtonJoin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                } else {
                    mButtonJoin.setVisibility(View.VISIBLE);
                    // A live that is online supersedes the replay button and the participation
                    // choices.
                    if (findViewById(R.id.bt_event_url).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.bt_event_url).setVisibility(View.GONE);
                    }
                    mVisibilityParticipateChoice.setVisibility(View.GONE);
                    mButtonJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinMeeting();
                        }
                    });
                }
            } else if (305 == service) {
                // The result is expected to be a JSON string literal; substring strips the first
                // and last characters, so "\"abc\"" becomes abc before it is loaded.
                if (!result.startsWith("{\"ERROR\":\"")) {
                    Intent intent = new Intent(getApplicationContext(), LiveActivity.class);
                    intent.putExtra("url_to_load", result.substring(1, result.length() - 1));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else if (!result.startsWith("{\"ERROR\":\"") && 303 == service) {
                // Successful detail load: parse, then build the views. updateViews is then run a
                // second time, so two 304 requests go out.
                mLiveDetailed = new Gson().fromJson(result, LiveDetailed.class);
                initViews();
                updateViews();
            } else if (result.startsWith("{\"ERROR\":\"") && 303 == service) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_currently_loading)).setText(R.string.error_getting_live);
                // The flag is inherited from MyAbstractActivity and is only read here, so the
                // dialog's suppression depends on the base class.
                if (!mIsWarnedAboutConnectivityDialog && !isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setMessage(result.equals("{\"ERROR\":\" Connexion impossible. Veuillez v\u00e9rifier l'\u00e9tat de votre connexion.\"}") ? R.string.dialog_message_no_network : R.string.essayez_plus_tard)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            } else if (!result.startsWith("{\"ERROR\":\"")) {
                if (mLiveDetailed != null) {
                    // Creates the status holder so the first participation choice can be stored on
                    // an event that had none.
                    if (mLiveDetailed.mParticipation == null)
                        mLiveDetailed.mParticipation = new ParticipationStatus();
                    mLiveDetailed.mParticipation.mParticipation = Integer.parseInt(((AbstractObservableTask) observable).getmDataToPost());
                    updateViews(); // reset textview color and background
                }
            }
        }
    }

    @Override
    public void liveIsOnline(int liveId) {
        if (mLiveDetailed != null && mLiveDetailed.mId == liveId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mButtonJoin.setVisibility(View.VISIBLE);
                    mVisibilityParticipateChoice.setVisibility(View.GONE);
                    mButtonJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinMeeting();
                        }
                    });
                }
            });

        }
    }


    /**
     * Left empty; this screen only reacts to liveIsOnline among the SignalR callbacks.
     */
    @Override
    public void userDataUpdated() {

    }


    /**
     * Connection state changes do not affect this screen.
     */
    @Override
    public void isConnected() {

    }

    /**
     * No reaction to losing the SignalR connection; the join button keeps its last state.
     */
    @Override
    public void notConnected() {

    }
}
