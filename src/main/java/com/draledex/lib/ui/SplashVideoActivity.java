/*
 * Runs the app's splash and email login screen. On create it either sends a returning user
 * straight to MainActivity, with a re-login scheduled in the background, or shows the login form,
 * with any error carried in the ERROR_LOGIN extra. A form login runs CheckingMailTask off the main
 * thread to get a token and the profile. The Observer callback then moves through numbered
 * ObservableTask results until the course, messaging and profile data are in and MainActivity
 * starts. For a background re-login, the shared firstConnect flag sends results down a token and
 * notification-sync path instead. A failed re-login clears stored state and restarts this screen
 * with an error message.
 */
package com.draledex.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.connection.MailSubscribeFragment;
import com.draledex.lib.ui.doorbell.DoorbellOpener;
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.module_cache.Cache;
import com.draledex.module_cache.ReactiveCache;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.extensions.KeyboardHelper;
import com.draledex.module_presentation_base.extensions.SnackbarHelper;
import com.draledex.module_presentation_base.helpers.PermissionHelper;
import com.studilib.R;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class SplashVideoActivity extends AppCompatActivity implements Observer {

    /**
     * Intent extra key that holds the login error message. When it is present, onCreate shows the
     * login form and opens an error dialog with that message instead of going on to MainActivity.
     */
    public static final String ERROR_LOGIN = "ERROR_LOGIN";
    private DoorbellOpener mDoorbellOpener;
    /**
     * Chooses which result chain update follows. It is true when there is no connected UserLMS or
     * when an ERROR_LOGIN extra forces the form, and false for the background re-login of an
     * already connected user.
     */
    boolean firstConnect = false;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private MailSubscribeFragment mFragmentProspect;
    /**
     * Counts the notification sync tasks (ids 17 and 18) still running. update decrements it as
     * each one ends, and task 19 starts only when it reaches zero.
     */
    private int mPendingTaskNotification = 0;
    private Button mLoginButton;
    private LogsExtractorForSupport mLogsExtractorForSupport;
    private CircleProgressDialog mCircleProgressDialog;
    /**
     * Callback for the log-export flow. A full grant extracts the log file and hands it to the
     * doorbell dialog. A partial grant or a denial asks again with this same callback. A
     * system-level denial falls back to an email intent.
     */
    private PermissionHelper.PermissionCallback mLogExtractorPermissions = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted() {

            File logFile = mLogsExtractorForSupport.extractFileLog();
            mDoorbellOpener.showDialog(logFile);

        }

        @Override
        public void onIndividualPermissionGranted(String[] grantedPermission) {
            mLogsExtractorForSupport.requestUserPermission(this);
        }

        @Override
        public void onPermissionDenied() {
            mLogsExtractorForSupport.requestUserPermission(this);
        }

        @Override
        public void onPermissionDeniedBySystem() {
            mLogsExtractorForSupport.startEmailIntent();
        }

    };

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        mLogsExtractorForSupport = new LogsExtractorForSupport(this);

        mDoorbellOpener = new DoorbellOpener(this);
        mCircleProgressDialog = new CircleProgressDialog(this, false);

        // Computed before any layout work, because it picks the onCreate branch and also the
        // update chain that later task results follow.
        firstConnect = UserLMS.getInstance(getApplicationContext()) == null ||
                !UserLMS.getInstance(getApplicationContext()).isConnected() ;
        // These two preference flags are reset on every launch, before any branch runs.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", false).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("switch_key_preference_wall", true).apply();
        resetMonthlyFormCache();
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout is set before any findViewById call; every later view lookup in this class
        // relies on it.
        setContentView(R.layout.video_splash_activit);
        findViewById(R.id.impersonateEmail).setVisibility(View.GONE);
        mContext = getApplicationContext();
        // Error relaunch: this comes from handleLoginBlockedOrSuccess starting this activity
        // again. An empty message falls back to the generic unauthorized text. firstConnect is
        // forced to true so that a new form login goes through the first-connect chain in update.
        if (getIntent() != null && getIntent().getStringExtra(ERROR_LOGIN) != null) {
            setUpWindowAnimations();
            setUpLoginLayoutActions();
            final String msgError  = getIntent().getStringExtra(ERROR_LOGIN);
            showError(msgError.isEmpty() ? getString(R.string.dialog_message_login_failed_UNAUTHORIZED) : msgError);
            firstConnect = true;
        }
        else{
            // New user: the window fade is set up at once, and the login form is wired 1200 ms
            // later.
            if (firstConnect) {
                setUpWindowAnimations();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUpLoginLayoutActions();

                    }
                }, 1200);
            } else {
                // Returning user: launchMainActivity runs straight away and finishes this
                // activity. The re-login task posted here still runs 1500 ms later and reports to
                // update on this instance, which is why update does not require the form to be
                // shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        new ObservableTask(getApplicationContext(), 1,
                                UserLMS.getInstance(getApplicationContext()).getJSONLoginString(), null).addObserver(SplashVideoActivity.this);

                    }
                }, 1500);
                launchMainActivity();

            }
        }
    }

    /**
     * Resets the stored monthly form failure state: the timestamp goes to 0 and the cause to -1.
     */
    private void resetMonthlyFormCache () {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("monthlyform_fail_cause_time_stamp",0L).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("monthlyform_fail_cause",-1).apply();
    }

    protected void onStart() {
        super.onStart();
        // The upload listener is set here and cleared in onStop, so doorbell uploads only show or
        // hide the spinner while the activity is visible. The listener reads mCircleProgressDialog
        // at call time, so it also follows the replacement dialog created in
        // setUpLoginLayoutActions.
        mDoorbellOpener.setUploadListener(new DoorbellOpener.Listener() {
            @Override
            public void onUploadStart() {
                mCircleProgressDialog.setMessage(getString(R.string.please_wait));
                mCircleProgressDialog.show();
            }

            @Override
            public void onUploadTerminated(boolean status){
                mCircleProgressDialog.dismiss();
            }

        });
    }

    @Override
    protected void onStop(){
        super.onStop();
        mCircleProgressDialog.dismiss();
        mDoorbellOpener.setUploadListener(null);
    }

    /**
     * Switches between the two-tab layout (login or prospect signup, each with a sliding indicator
     * image) and the plain login form. In both cases ll_container_login ends up visible, which
     * restores the form after tryToLogInWithMail hid it.
     */
    private void enableDecouverte(boolean active) {

        final ImageView ivLeft = findViewById(R.id.iv_test_animation);
        final ImageView ivRight = findViewById(R.id.iv_test_animation2);

        if (active) {
            ivLeft.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_container_login).setVisibility(View.VISIBLE);
            findViewById(R.id.background_splash).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_login_shadow));
            findViewById(R.id.rl_splash_container_movement).startAnimation(getAnimationMoveContainerUp());

            // Acts only while the prospect fragment is showing. It swaps back to the edit fields
            // and slides the right indicator, with the left one's animation cleared first so its
            // fill-after position does not linger.
            findViewById(R.id.btn_show_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.fragment_container).setVisibility(View.GONE);
                        findViewById(R.id.rl_login_container_edit).setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                        ivLeft.setVisibility(View.GONE);
                        ivLeft.clearAnimation();
                        ivRight.startAnimation(getAnimationToRight(false));
                    }
                }
            });
            // On the first tap this creates the subscribe fragment and puts it in the container.
            // Later taps reuse that fragment and only show the container again if it is hidden, so
            // no second fragment is ever added.
            findViewById(R.id.btn_show_register_prospect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.rl_login_container_edit).setVisibility(View.GONE);
                    if (mFragmentProspect == null) {

                        ivRight.setVisibility(View.GONE);
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.clearAnimation();
                        ivLeft.startAnimation(getAnimationToRight(true));

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        mFragmentProspect = MailSubscribeFragment.newInstance(0);
                        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.fragment_container).setBackgroundColor(ContextCompat.getColor(SplashVideoActivity.this, R.color.white));
                        transaction.replace(R.id.fragment_container, mFragmentProspect);
                        transaction.commit();
                    } else if (findViewById(R.id.fragment_container).getVisibility() != View.VISIBLE) {
                        ivRight.setVisibility(View.GONE);
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.clearAnimation();
                        ivLeft.startAnimation(getAnimationToRight(true));

                        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_login_container_edit).setVisibility(View.GONE);
                    }
                }
            });
        } else {
            findViewById(R.id.ll_container_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_login).setVisibility(View.GONE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.GONE);
            ivLeft.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);
        }
    }

    /**
     * Distance = right edge of the register button − (centre of the login button + half the
     * register button's x). Example: login at x=100 with width 200, register at x=600 with width
     * 200 gives 800 − (200 + 300) = 300. So left=true moves +300 px, and false moves −300 px.
     * setFillAfter keeps the indicator where it ends.
     */
    private Animation getAnimationToRight(boolean left) {

        float distance = ((findViewById(R.id.btn_show_register_prospect).getX() + findViewById(R.id.btn_show_register_prospect).getWidth()) -
                ((findViewById(R.id.btn_show_login).getX() + (findViewById(R.id.btn_show_login).getWidth()/2f)) + (findViewById(R.id.btn_show_register_prospect).getX() /2)));
        TranslateAnimation transAnim = new TranslateAnimation(0, left ? distance : distance * -1, 0, 0);
        transAnim.setDuration(400);
        transAnim.setFillAfter(true);
        return transAnim;
    }

    /**
     * Slides the container up from 300 px below its place over 600 ms, and keeps the end state.
     */
    private Animation getAnimationMoveContainerUp(){
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 300, 0);
        transAnim.setDuration(600);
        transAnim.setFillAfter(true);
        return transAnim;
    }

    private void setUpWindowAnimations() {
        // Fade exit transitions only exist from API 21 onward, so older devices get no exit
        // animation.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            Fade exit = new Fade(Fade.OUT);
            exit.setDuration(1500);
            getWindow().setExitTransition(exit);
        }
    }

    /**
     * Wires the whole login form. It runs only on the paths that show the form, which is why
     * mProgressDialog and mLoginButton are set only once this has run.
     */
    private void setUpLoginLayoutActions() {

        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialog);
        mProgressDialog.setCancelable(false);

        // Replaces the dialog created in onCreate; the upload listener picks up this new instance
        // through the field.
        mCircleProgressDialog = new CircleProgressDialog(this, false);

        enableDecouverte(getResources().getBoolean(R.bool.is_decouverte_enable));

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        final EditText tvName = findViewById(R.id.userMail);
        tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.account_outline), null, null, null);

        final EditText tvPassword = findViewById(R.id.userPass);

        tvPassword.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.lock_outline), null, null, null);
        tvPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the same way as the login button, even while
                // that button is disabled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryToLogInWithMail(tvName.getText().toString(), tvPassword.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Pre-fills the email field with the stored address when a connected user is present.
        if ((UserLMS.getInstance(getApplicationContext()) != null) && (UserLMS.getInstance(getApplicationContext()).isConnected())) {
            tvName.setText(UserLMS.getInstance(getApplicationContext()).mEmail);
        }

        ImageView ivShowPassword = findViewById(R.id.button_show_password);

        ivShowPassword.setVisibility(View.VISIBLE);
        // Shows the password in clear text only while the icon is held down. Consuming ACTION_DOWN
        // is what makes the view deliver the later ACTION_UP that masks it again.
        ivShowPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // show password
                    tvPassword.setTransformationMethod(null);
                    return true; // return is important...
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // hide password
                    tvPassword.setTransformationMethod(new PasswordTransformationMethod());
                    return true; // return is important...
                }
                return false;
            }
        });

        mLoginButton = findViewById(R.id.login_button_mail);
        // Starts disabled; the TextWatcher below enables it once both fields have text.
        enableLoginButton(false);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLogInWithMail(tvName.getText().toString(), tvPassword.getText().toString());
            }
        });

        // One watcher shared by both fields, so an edit to either one rechecks that both fields
        // are non-empty.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                enableLoginButton(tvPassword.getText().length() > 0 && tvName.getText().length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        tvName.addTextChangedListener(tw);
        tvPassword.addTextChangedListener(tw);
    }

    /**
     * A disabled button is drawn at half opacity so its state is visible.
     */
    private void enableLoginButton(boolean active) {
        if (active) {
            mLoginButton.setEnabled(true);
            mLoginButton.setAlpha(1f);
        } else {
            mLoginButton.setEnabled(false);
            mLoginButton.setAlpha(0.5f);
        }
    }

    /**
     * Observer callback for every task this activity subscribes to. arg is the task's numeric id,
     * and result is read from either task type. On first connect the ids chain 4 → 207 → 3, and
     * each step subscribes to the next task, so MainActivity starts only after id 3 reports.
     * Otherwise ids 17 and 18 count down the notification sync, and any other id is treated as the
     * re-login response.
     */
    @Override
    public void update(Observable o, Object arg) {

        String result = (o instanceof ObservableTask) ? ((ObservableTask) o).getmResult() : ((ObservableTaskMessagerie) o).getmResult();

        if (firstConnect) {
            // Course data (4) arrived: messaging tasks 206 and 205 start without an observer, and
            // only 207 is observed so that it can trigger the next step.
            if (4 == (Integer) arg) {
                Log.e("Studi", "Course Data received");
                new ObservableTaskMessagerie(this, 206, null, null, null);
                new ObservableTaskMessagerie(this, 205, null, null, null);
                new ObservableTaskMessagerie(getApplicationContext(), 207, null, null, null).addObserver(this);
            } else if (207 == (Integer) arg) {
                new ObservableTaskForum(getApplicationContext(), 132, null, null, null);
                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_retrieving_profile));
                }
                new ObservableTask(getApplicationContext(), 3, null, null).addObserver(this);
            } else if (3 == (Integer) arg) {
                new ObservableTask(getApplicationContext(), 11, DeviceInfos.getDeviceInfosJsonString(getApplicationContext()), null);

                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.dismiss();
                }
                new ObservableTask(mContext, 25, "", "");
                new ObservableTask(getApplicationContext(), 19, null, null);
                launchMainActivity();
            }
        } else {
            // The countdown starts task 19 only on the transition to 0. For example, with both
            // notification lists pending the counter is 2, and 19 starts after the second of 17
            // and 18 reports.
            if (18 == (Integer) arg || 17 == (Integer) arg) {
                if (--mPendingTaskNotification == 0) {
                    new ObservableTask(getApplicationContext(), 19, null, null);
                }

            } else {
                // Re-login responses that begin with an ERROR JSON prefix are ignored, and the
                // user stays in MainActivity.
                if (!result.startsWith("{\"ERROR\":")) {
                    handleLoginBlockedOrSuccess(result);
                }
            }
        }
    }

    /**
     * Sorts the re-login response into three cases. A token stores the new session and syncs
     * notifications. "success": false wipes the preferences and restarts this screen with the
     * mapped errorCode message. Any other shape clears all caches and restarts with a message
     * built from the JSON.
     */
    private void handleLoginBlockedOrSuccess(String result) {
        JsonObject lResultJson = null;
        JsonParser lParser = new JsonParser();

        try {
            // A response that is not valid JSON just returns, with no state changed.
            lResultJson = lParser.parse(result).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            new JsonSyntaxException("JsonSyntaxException: Json malformed! Server response -> " + result);
            return;
        }

        if (lResultJson.get("token") != null) {
            setTokenAndRetreiveData(lResultJson);
            handleNotificationRetreivement();
            return;
        } else if (lResultJson.get("success") != null && !lResultJson.get("success").getAsBoolean()) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
            Intent launchLoginWithError = new Intent(getApplicationContext(), SplashVideoActivity.class);
            launchLoginWithError.putExtra(ERROR_LOGIN, getMessageFromErrorCode(lResultJson.get("errorCode").getAsString()));
            startActivity(launchLoginWithError);
        } else {
                clearAllCaches();
                Intent launchLoginWithError = new Intent(getApplicationContext(), SplashVideoActivity.class);

                launchLoginWithError.putExtra(ERROR_LOGIN, getErrorMessageFromJson(lResultJson));
                startActivity(launchLoginWithError);
        }
    }

    /**
     * Returns the mapped message for the JSON's errorCode. Without that field, Gson's getAsString
     * on a JsonObject throws, the catch leaves the code empty, and the result is the unknown-error
     * message.
     */
    private String getErrorMessageFromJson(JsonObject lResultJson) {
        String errorCode = "";
        if (lResultJson != null && !lResultJson.isJsonNull()) {
            if (lResultJson.get("errorCode") != null) {
                errorCode = lResultJson.get("errorCode").getAsString();
            } else {
                try {
                    errorCode = lResultJson.getAsString();
                } catch (Exception ignored) {
                }
            }
        }

        return getMessageFromErrorCode(errorCode);
    }

    /**
     * Maps the server's error code to a localized message in two steps: string to index, then
     * index to resource. For example, "ACCOUNT_LOCKED" gives 1, which gives the locked-account
     * text. Any unlisted code, including the empty string, gives -1 and the unknown-error text.
     */
    private String getMessageFromErrorCode(String errorCode) {
        int errorCodeInt;

        switch (errorCode) {
            case "ACCOUNT_NOT_ACTIVE":
                errorCodeInt = 0;
                break;
            case "ACCOUNT_DISABLED":
                errorCodeInt = 2;
                break;
            case "WRONG_SCHOOL":
                errorCodeInt = 4;
                break;
            case "ACCOUNT_NOT_FOUND":
                errorCodeInt = 5;
                break;
            case "ACCOUNT_LOCKED":
                errorCodeInt = 1;
                break;
            case "ACCOUNT_TRIAL_OVER":
                errorCodeInt = 3;
                break;
            default:
                errorCodeInt = -1;
                break;
        }

        switch (errorCodeInt) {
            case 0:
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_ACTIVE);
            case 1:
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_LOCKED);
            case 2:
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_DISABLED);
            case 3:
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_TRIAL_OVER);
            case 4:
                return mContext.getString(R.string.dialog_message_login_failed_WRONG_SCHOOL);
            case 5:
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND);
            default:
                return mContext.getString(R.string.dialog_message_login_failed_UNKNOWN_ERROR);
        }
    }

    /**
     * Passes on every extra this activity received, so data sent to the launcher still reaches
     * MainActivity. finish() keeps this screen off the back stack.
     */
    private void launchMainActivity() {
        Intent launchIntent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            launchIntent.putExtras(getIntent().getExtras());
        }
        startActivity(launchIntent);
        finish();
    }

    /**
     * The user is disconnected and both caches destroyed only if the preference wipe commits
     * successfully.
     */
    private void clearAllCaches() {
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().clear().commit()) {
            UserLMS.disconnect(getApplicationContext());
            new Cache<>().destroy();
            new ReactiveCache<>().destroy();
        }
    }

    private void setTokenAndRetreiveData(JsonObject result) {
        // store the new token
        String token = result.get("token").getAsString();
        // Quote characters are stripped before storing, the same way CheckingMailTask cleans its
        // tokens.
        token = token.replace("\"", "");
        UserLMS.getInstance(this).setNewToken(this, token);
        // prefetch the user's data
        new ObservableTaskMessagerie(this, 207, null, null, null);
        new ObservableTaskMessagerie(this, 206, null, null, null);
        new ObservableTaskMessagerie(this, 205, null, null, null);
        new ObservableTask(this, 4, null, null);
        new ObservableTaskForum(this, 132, null, null, null);
        new ObservableTask(this, 3, null, null);
        new ObservableTask(this, 11, DeviceInfos.getDeviceInfosJsonString(getApplicationContext()), null);

    }

    /**
     * Syncs locally queued notification changes. A non-empty delete list starts task 18, plus 17
     * if the read list is also non-empty. A read list on its own starts 17.
     * mPendingTaskNotification counts each one started, so update can start task 19 when the last
     * one ends. With nothing queued, task 19 starts at once.
     */
    private void handleNotificationRetreivement() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String deleteDataString = prefs.getString("key_deleted_notifications_ids", "");
        String markAsReaded = prefs.getString("key_readed_notifications_ids", "");

        if(!deleteDataString.isEmpty()){   // there are notification ids to delete
            this.mPendingTaskNotification ++;
            if(!markAsReaded.isEmpty()){
                this.mPendingTaskNotification ++;
                new ObservableTask(getApplicationContext(), 17,
                        markAsReaded, null).addObserver(this);
            }
            new ObservableTask(getApplicationContext(), 18,
                    deleteDataString, null).addObserver(this);
        }
        else if(deleteDataString.isEmpty() && !markAsReaded.isEmpty()){
            this.mPendingTaskNotification ++;
            new ObservableTask(getApplicationContext(), 17,
                    markAsReaded, null).addObserver(this);
        }
        else if(deleteDataString.isEmpty() && markAsReaded.isEmpty()){
            // Launch News Service
            new ObservableTask(getApplicationContext(), 19,null  ,null);
        }
    }

    /**
     * Shows a modal error dialog and brings the form back after a failed attempt. The exact
     * offline string from tryToLogInWithMail gets the no-network text. Any other ERROR JSON gets
     * the generic connection error. Plain messages are shown with their quotes removed.
     */
    private void showError(String message) {

        enableDecouverte(getResources().getBoolean(R.bool.is_decouverte_enable));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        if (message.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}")) {
            dialog.setMessage(R.string.dialog_message_no_network);
        } else if (message.startsWith("{\"ERROR")) {
            dialog.setMessage(R.string.dialog_message_login_failed_CONNECTION_ERROR);
        } else {
            dialog.setMessage(message.replace("\"", ""));
        }

        dialog.setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        // checkProgressDialog guards the dismiss, because on the ERROR_LOGIN path this runs before
        // any progress dialog has been shown.
        if (checkProgressDialog(mProgressDialog)) {
            mProgressDialog.dismiss();
        }
    }

    public void tryToLogInWithMail(String pLogin, String pPassword) {

        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            showError("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}");
            return;
        }
        //for test impersonate
        if (pLogin.equalsIgnoreCase("@@@@Dev") && pPassword.equals("N3ver assume always check")) {
            findViewById(R.id.impersonateEmail).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.userPass)).setText("");
            ((EditText) findViewById(R.id.userMail)).setText("");
            findViewById(R.id.impersonateEmail).setVisibility(View.VISIBLE);
            return;
        } else if (pLogin.equalsIgnoreCase("@@@@log")) {
            // The command runs from the main-thread queue after this call returns. "start" asks
            // for permissions and exports the logs, "reset" clears them and reports the outcome,
            // "exception" throws, and any other word shows an unknown-command snackbar.
            new Handler().post(() -> {

                View view = this.mLoginButton.getRootView();

                if (pPassword.equalsIgnoreCase("start")) {
                    mLogsExtractorForSupport.requestUserPermission(mLogExtractorPermissions);
                } else if (pPassword.equalsIgnoreCase("reset")) {
                    String resetFailedMessage = this.getString(R.string.reset_log_failed_message);
                    String message = mLogsExtractorForSupport.resetLogs() ? this.getString(R.string.reset_log_success_message) : resetFailedMessage;
                    SnackbarHelper.showSnackbar(view, message, 0);
                } else if (pPassword.equalsIgnoreCase("exception")) {
                    throw new RuntimeException("!!! Log test exception !!!");
                } else {
                    SnackbarHelper.showSnackbar(view, "\"" + pPassword + "\" -> Error command! ", -1);
                }
            });
            return;
        }
        // If either field is empty nothing happens, and the form stays as it is.
        if (!(pLogin.isEmpty() || pPassword.isEmpty())) {
            KeyboardHelper.hideKeyboard(this);
            findViewById(R.id.iv_test_animation).setVisibility(View.GONE);
            findViewById(R.id.iv_test_animation2).setVisibility(View.GONE);
            findViewById(R.id.btn_show_login).setVisibility(View.GONE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.GONE);
            findViewById(R.id.ll_container_login).setVisibility(View.GONE);
            mProgressDialog.setMessage(getString(R.string.progress_dialog_message_connection_in_progress));
            mProgressDialog.show();
            new CheckingMailTask().execute(getUserFromMail(pLogin, pPassword));
        }
    }

    /**
     * This method sets the provided mail and password on the shared UserLMS instance.
     *
     * @param pLogin    User's mail provided
     * @param pPassword User's password provided
     * @return The shared UserLMS instance holding the provided mail and password.
     */
    private UserLMS getUserFromMail(String pLogin, String pPassword) {
        // This writes the entered credentials onto the shared instance, so they stay there even if
        // the login later fails.
        final UserLMS user = UserLMS.getInstance(getApplicationContext());
        user.mEmail = pLogin;
        user.mPassword = pPassword;
        return user;
    }

    /**
     * Does the login over the network off the main thread, and returns either "ok" or a string
     * that onPostExecute passes to showError.
     */
    private class CheckingMailTask extends AsyncTask<UserLMS, Integer, String> {

        @Override
        protected String doInBackground(UserLMS... updateParams) {
            MyLogs.d("CheckingMailTask doInBackground()");
            UserLMS userLMS = updateParams[0];
            String result;
            String response;
            HttpRequestManager requestManager = new HttpRequestManager();

            // 1) Trying to connect the user
            response = requestManager.sendPostRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL)
                    + getString(R.string.LMS_LOGIN), getString(R.string.GA_TIMING_EMAIL_AUTH), userLMS.getJSONLoginString());

            // the response may carry the session token, so only errors are logged in full
            MyLogs.d(response.startsWith("{\"ERROR") ? response : "Login response received");

            // Network errors come back as ERROR JSON strings and are returned unchanged, so
            // showError can tell offline from other failures.
            if (response.startsWith("{\"ERROR")) {
                // Error
                result = response;
            } else {
                JsonObject resultJson = new JsonParser().parse(response).getAsJsonObject();

                // With a token, the token is stored on the shared user, and the impersonation
                // email field is read. If it holds an address, a second POST swaps in that user's
                // token and email. An error or a response with no token there ends the task with
                // that message.
                if (resultJson.get("token") != null) {
                    result = resultJson.get("token").getAsString();
                    result = result.replace("\"", "");
                    UserLMS.getInstance(getApplicationContext()).mToken = result;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LOGIN),
                            getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_EVENT_LOGIN_SUCCESS));

                    // Authentication sucessful. Trying to impersonate user
                    String mail = ((EditText) findViewById(R.id.impersonateEmail)).getText().toString();

                    if (!mail.isEmpty()) {
                        response = requestManager.sendPostRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL)
                                        + getString(R.string.LMS_IMPERSONATE) + "?email=" + Uri.encode(mail),
                                getString(R.string.GA_TIMING_EMAIL_AUTH), "");

                        MyLogs.d(response.startsWith("{\"ERROR") ? response : "Impersonate response received");

                        if (response.startsWith("{\"ERROR")) {
                            return response;
                        } else {
                            JsonObject resultImpersonated = new JsonParser().parse(response).getAsJsonObject();
                            if (resultImpersonated.get("token") == null) {
                                return getErrorMessageFromJson(resultImpersonated);
                            }

                            result = resultImpersonated.get("token").getAsString();
                            result = result.replace("\"", "");

                            UserLMS.getInstance(getApplicationContext()).mEmail = mail;
                            UserLMS.getInstance(getApplicationContext()).mToken = result;
                        }
                    }
                } else if (resultJson.get("success") != null && !resultJson.get("success").getAsBoolean()) {
                    String errorCode = resultJson.get("errorCode").getAsString();
                    result = getMessageFromErrorCode(errorCode);
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LOGIN),
                            getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_EVENT_LOGIN_ERROR));
                    return result;
                }

                // Retrieving user information
                response = requestManager.sendGetRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL)
                        + getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO), getString(R.string.GA_TIMING_GET_MY_INFO));

                if (response.startsWith("{\"ERROR")) {
                    // Error
                    result = response;
                } else {
                    // The profile is parsed and saved here, so that the observers of the later
                    // tasks find a filled-in user.
                    UserLMS.getInstance(getApplicationContext()).parseAndSaveUserInfos(response, getApplicationContext());
                    result = "ok";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success starts the course-data task (id 4) with this activity observing it, which
            // opens the first-connect chain in update.
            if ("ok".equals(result)) {
                // Retrieving the course data
                new ObservableTask(getApplicationContext(), 4, null, null).addObserver(SplashVideoActivity.this);
                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_retrieving_parcours));
                }
            } else {
                showError(result);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the log extractor can resolve the permission request started from the
        // log command.
        mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * This method is responsible to check if a progress dialog is correctly shown.
     *
     * @param pDialog The Dialog object to check.
     * @return True if the dialog is correctly shown, false otherwise.
     */
    private boolean checkProgressDialog(Dialog pDialog) {
        // True only when the dialog exists, is showing, and this activity's decor view is still
        // attached to a parent. Callers use this as a guard before changing or dismissing the
        // dialog.
        if (pDialog != null && pDialog.isShowing()) {
            Window window = getWindow();
            if (window == null) {
                return false;
            }
            View view = window.getDecorView();
            if (view == null) {
                return false;
            }
            ViewParent parent = view.getParent();
            if (parent == null) {
                return false;
            }
            return true;
        }
        return false;
    }

}
