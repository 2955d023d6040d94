/*
 * Shows live events in a grid that the user narrows by a view type (today, future, replay,
 * favorites), a parcours and matiere spinner, a search text and three formation checkboxes. List
 * fetches (commands 306, 307 and 308, one per formation checkbox) report to update(), which hands
 * the JSON to a background AsyncTask. That task merges it into the mMapLives dedupe map and
 * replaces the shared mSaveLives cache. filterNow then rebuilds the adapter rows from that cache
 * by running a type filter followed by the parcours, matiere, search and formation tests. Row
 * buttons send participation, favorite, join and meeting-state requests whose answers come back
 * through the same update() path. onCreateView must set up the date parser and server calendar
 * before onViewCreated builds the adapter and spinners.
 */
package com.draledex.lib.ui.live;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.Live;
import com.draledex.lib.data.live.LivesContainer;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.data.planning.Event;
import com.draledex.lib.data.planning.EventCalendar;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.mediastore.LiveActivity;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.draledex.lib.utils.UtilityCalendar;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.widget.CircleImageView;
import com.studilib.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class FragmentLiveView extends MyAbstractFragment implements Observer, MyAbstractActivity.SignalRLiveListener {

    /**
     * Key for the view type, used both in the arguments bundle built by newInstance and in the
     * saved instance state read back in onViewCreated.
     */
    private static final String SAVE_STATE_LIVE_TYPE = "live_type";
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms; filterFutur uses it to find lives that start less than a
     * day from now.
     */
    private static final long DAY_IN_MIILISEC = 86400000L; // 1day
    //Fragment view elements
    public int mLiveType = 5;
    /**
     * Cache of every loaded live and owner user. The background merge in asyncFilHeavylList swaps
     * in a whole new container, so the type filters copy mLives before iterating.
     */
    private volatile LivesContainer mSaveLives = new LivesContainer();
    /**
     * Live id to Live map that removes duplicates across fetches; the first copy seen for an id is
     * kept until a swipe refresh clears the map.
     */
    HashMap<Integer, Live> mMapLives = new HashMap<>();
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecycler;
    private LiveAdapter mRecyclerAdapter;
    private FloatingActionButton mFilter;
    private View mContainerFilter;
    private EditText mSearchLive;
    private RadioButton mBtnFut;
    private RadioButton mBtnToday;
    private RadioButton mBtnReplay;
    private RadioButton mBtnFav;
    private Spinner mSpinnerParcours;
    private Spinner mSpinnerMatiere;
    private TextView mFilterVisisibility;
    private ImageView mRemoveAllFilters;
    private View mContainerFilterSelection;

    //Calendar
    private ArrayList<EventCalendar> mCalendarEvents = new ArrayList<>();

    // Parcours && Matiere spinner
    private final ArrayList<String> mParcoursList = new ArrayList<>();
    /**
     * Parallel to mParcoursList: index i holds the id for the title at index i, with "-1" at index
     * 0 for the placeholder entry.
     */
    private final ArrayList<String> mParcoursIdList = new ArrayList<>();
    private final ArrayList<String> mMatiereList = new ArrayList<>();
    private final ArrayList<String> mMatiereIdList = new ArrayList<>();
    /**
     * Either empty (no filter) or "title;id" built by the spinner listener. filterNow reads the id
     * after the semicolon and writeFilterContent reads the title before it, e.g. "Algebra;12"
     * gives id 12.
     */
    private String mParcoursFilter = "";
    private String mMatiereFilter = "";

    //formation
    private CheckBox mFilterMine;
    private CheckBox mFilterSchool;
    private CheckBox mFilterAll;

    /**
     * Background merge started by asyncFilHeavylList; a running one is cancelled before a new one
     * starts, on swipe refresh, and when state is saved.
     */
    private AsyncTask<Void, Void, Void> mTask;

    /**
     * Builds a fragment whose arguments carry the view type under SAVE_STATE_LIVE_TYPE.
     */
    public static FragmentLiveView newInstance(int liveType) {
        Bundle bundle = new Bundle();
        bundle.putInt(SAVE_STATE_LIVE_TYPE, liveType);
        FragmentLiveView fragment = new FragmentLiveView();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the layout, prepares the server-timezone parser and calendar, binds the views, and
     * asks for calendar permissions when writing is not yet granted. mServerDay and mCurrentYear
     * are taken once here, so the today filter compares against the day the view was created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_view, container, false);
        mContext = getActivity();
        mCalendarEvents = new ArrayList<>();
        // The pattern has no zone part, so the server timezone is set on the parser to read these
        // strings as server local time; the adapter and every type filter share this parser.
        mParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        mParser.setTimeZone(UtilDate.getCurrentServerTimezone(mContext));
        mCalendarTimezoneServer = Calendar.getInstance();
        mCalendarTimezoneServer.setTimeZone(UtilDate.getCurrentServerTimezone(mContext));
        mServerDay = mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR);
        mCurrentYear = mCalendarTimezoneServer.get(Calendar.YEAR);
        // Reset to today on each view creation; onViewCreated restores a saved type afterwards.
        mLiveType = 5;

        //status segmented group links
        SegmentedGroup segmentedSelection = rootView.findViewById(R.id.segmented_group);
        segmentedSelection.setTintColor(ContextCompat.getColor(mContext, R.color.primaryColor));
        mSearchLive = rootView.findViewById(R.id.live_search_item);
        mSwipeRefresh = rootView.findViewById(R.id.swipe_container_wall);
        mContainerFilter = rootView.findViewById(R.id.scroll_container_filter);
        mSpinnerParcours = rootView.findViewById(R.id.live_filter_by_parcours);
        mSpinnerMatiere = rootView.findViewById(R.id.live_filter_by_matiere);
        mRecycler = rootView.findViewById(R.id.live_list);
        mFilterVisisibility = rootView.findViewById(R.id.tv_current_filter);
        mBtnToday = rootView.findViewById(R.id.btn_filter_today);
        mBtnFut = rootView.findViewById(R.id.btn_filter_futur);
        mBtnReplay = rootView.findViewById(R.id.btn_filter_replay);
        mBtnFav = rootView.findViewById(R.id.btn_filter_favorite);
        mFilter = rootView.findViewById(R.id.filter_live);
        mRemoveAllFilters = rootView.findViewById(R.id.iv_remove_all_filters);
        mContainerFilterSelection = rootView.findViewById(R.id.filter_view_visibility);
        mFilterMine = rootView.findViewById(R.id.box_filter_mine);
        mFilterSchool = rootView.findViewById(R.id.box_filter_shool);
        mFilterAll = rootView.findViewById(R.id.box_filter_all);

        mSearchLive.addTextChangedListener(getTextWatcher());
        mSearchLive.setOnEditorActionListener(getEditorListener());

        // Wires the three formation checkboxes, which must already be bound because their
        // listeners read all three on every click.
        setClickActionForSegmentedGroup();

        setSwipeRefreshAction();

        // Calendar Permission
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 42 is the same number onActivityResult checks for the calendar insert.
            // Each row also checks the write permission again when it binds its calendar button.
            ActivityCompat
                    .requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 42);
        }

        return rootView;
    }

    /**
     * Pull-to-refresh empties the cache, dedupe map and adapter, then starts one list fetch for
     * each checked formation box (306 mine, 307 school, 308 all). The indicator stays on until
     * filterNow runs after a merge and turns it off.
     */
    private void setSwipeRefreshAction() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (oneCheckboxIsChecked() && mRecyclerAdapter != null) {
                    // We force the adapter to reset
                    if (mSaveLives.mLives != null) {
                        // A merge still running would otherwise put old lives back into the map
                        // and cache after they are cleared.
                        if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()) {
                            mTask.cancel(true);
                        }
                        // Clearing the map as well lets the refetched copies replace the old ones
                        // instead of being skipped as duplicates.
                        mSaveLives.mLives = new ArrayList<>();
                        mMapLives.clear();
                    }
                    mRecyclerAdapter.mAdapterLivesList.clear();
                    mRecyclerAdapter.notifyDataSetChanged();
                }
                // The boxes are tested independently, so with two boxes checked two fetches run,
                // and their results are merged into the same cache in whichever order they arrive.
                if (mFilterMine.isChecked()) {
                    AbstractObservableTask fetchAsyncObservableTask = new ObservableTaskPlanningEvent(mContext, 306, 0, "");
                    fetchAsyncObservableTask.addObserver(FragmentLiveView.this);
                }
                if (mFilterSchool.isChecked()) {
                    AbstractObservableTask fetchAsyncObservableTask = new ObservableTaskPlanningEvent(mContext, 307, 0, "");
                    fetchAsyncObservableTask.addObserver(FragmentLiveView.this);
                }
                if (mFilterAll.isChecked()) {
                    AbstractObservableTask fetchAsyncObservableTask = new ObservableTaskPlanningEvent(mContext, 308, 0, "");
                    fetchAsyncObservableTask.addObserver(FragmentLiveView.this);
                }
                mSwipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Keeps at least one formation box checked: unchecking the last one re-checks mine. Mine data
     * is fetched by onViewCreated, so its click only refilters. School and all go through
     * filterSchoolOrAllAction, which fetches on the first check.
     */
    private void setClickActionForSegmentedGroup() {
        mFilterMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oneCheckboxIsChecked()) {
                    filterNow(false);
                } else {
                    mFilterMine.setChecked(true);
                    filterNow(false);
                }
            }
        });
        mFilterSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSchoolOrAllAction(307, !mSchoolRetreived, ((CheckBox) v).isChecked());
            }
        });
        mFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSchoolOrAllAction(308, !mAllRetreived, ((CheckBox) v).isChecked());
            }
        });
    }

    /**
     * Action to do when school or all box is clicked.
     *
     * @param apiAction    The action type to launch on webservices
     * @param isFirstClick True if this is the user's first click
     * @param value        The current state of the box
     */
    private void filterSchoolOrAllAction(int apiAction, boolean isFirstClick, boolean value) {
        // Example: the first check of school, with nothing fetched yet, sends 307 and refilters
        // when update() merges the result. A later check or an uncheck only refilters the cache.
        // Unchecking school while it is the only box re-checks mine.
        if (oneCheckboxIsChecked()) {
            if (value && isFirstClick) {
                AbstractObservableTask asyncObservableTask = new ObservableTaskPlanningEvent(mContext, apiAction, 0, "");
                asyncObservableTask.addObserver(FragmentLiveView.this);
                mSwipeRefresh.setRefreshing(true);
            } else {
                filterNow(false);
            }
        } else {
            mFilterMine.setChecked(true);
            filterNow(false);
        }
    }

    /**
     * True when any of mine, school or all is checked.
     */
    private boolean oneCheckboxIsChecked() {
        return mFilterMine.isChecked() || mFilterSchool.isChecked() || mFilterAll.isChecked();
    }

    /**
     * Chooses the grid column count from the device_size resource, wires the filter controls and
     * spinners, creates the adapter from the current today list, and starts the first fetch (306)
     * with the refresh indicator on. A saved view type, if any, is restored and applied right
     * away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //adapter with layoutmanager
        int customGridSize = 0;
        String deviceSize = getResources().getString(R.string.device_size);
        // Example: "medium-land" gives 3 columns and "small" gives 1; a value not listed leaves
        // the count at 0.
        switch (deviceSize) {
            case "small":
                customGridSize = 1;
                break;
            case "medium":
                customGridSize = 2;
                break;
            case "large":
                customGridSize = 2;
                break;
            case "small-land":
                customGridSize = 2;
                break;
            case "medium-land":
                customGridSize = 3;
                break;
            case "large-land":
                customGridSize = 3;
                break;
        }

        GridLayoutManager glManager = new GridLayoutManager(
                mContext,
                customGridSize,
                RecyclerView.VERTICAL,
                false);

        mRecycler.setLayoutManager(glManager);
        // Runs before the adapter exists, so spinner callbacks that reach filterNow this early do
        // nothing because of its null check.
        handleFilterElements(view);
        // The cache is normally still empty here, so the first list is empty and the adapter
        // constructor hides the recycler.
        mRecyclerAdapter = new LiveAdapter(filterDay(), mParser);
        mRecycler.setAdapter(mRecyclerAdapter);
        mSwipeRefresh.setRefreshing(true);
        AbstractObservableTask fetchAsyncObservableTask = new ObservableTaskPlanningEvent(mContext, 306, 0, "");
        fetchAsyncObservableTask.addObserver(FragmentLiveView.this);
        // A restored type is applied with filterNow(false), so no search toast shows.
        if (savedInstanceState != null) {
            mLiveType = savedInstanceState.getInt(SAVE_STATE_LIVE_TYPE);
            filterNow(false);
        }
    }

    /**
     * The adapters wrap the list fields themselves, so later clear and add calls followed by
     * notifyDataSetChanged refresh the spinners. This must run before initSpinnerParcours and
     * initSpinnerMatiere, which notify these adapters.
     */
    public void setSpinnerAdapter() {
        mSpinnerAdapterParcours = new ArrayAdapter<>(this.mContext,
                R.layout.spinner_item, this.mParcoursList);
        mSpinnerAdapterMatiere = new ArrayAdapter<>(this.mContext,
                R.layout.spinner_item, this.mMatiereList);
        mSpinnerAdapterParcours.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterParcours.setNotifyOnChange(true);
        mSpinnerParcours.setAdapter(mSpinnerAdapterParcours);
        mSpinnerAdapterMatiere.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterMatiere.setNotifyOnChange(true);
        mSpinnerMatiere.setAdapter(mSpinnerAdapterMatiere);
    }

    /**
     * Initialize Spinner for the 'Parcours' filter
     */
    private void initSpinnerParcours() {
        //Add default value if no parcours to display.
        this.mParcoursList.clear();
        // The placeholder pair at index 0 keeps titles and ids aligned, so one spinner position
        // indexes both lists.
        this.mParcoursIdList.clear();
        this.mParcoursIdList.add("-1");
        this.mParcoursList.add("Par parcours");

        // The cursor stays open as a field because initSpinnerMatiere walks it again when no
        // parcours is chosen; onDestroyView closes it.
        mAllPArcours = this.getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
                null, null, null, null, null);
        if (null != mAllPArcours) {
            // With one parcours or none the spinner adds nothing to choose from, so it is hidden;
            // the matiere spinner stays.
            if (1 >= mAllPArcours.getCount()) {
                this.mSpinnerParcours.setVisibility(View.GONE);
            }

            if (this.mAllPArcours.moveToFirst()) {
                do {
                    // Each row's _id is resolved to a Parcours object whose title and id fill the
                    // two lists.
                    Parcours p = Parcours.ParcoursM.getParcoursFromDBId(this.mContext,
                            this.mAllPArcours.getString(this.mAllPArcours.getColumnIndex("_id")));
                    this.mParcoursList.add(p.mTitle);
                    this.mParcoursIdList.add(p.mId);
                } while (this.mAllPArcours.moveToNext());
            }
        }
        this.mSpinnerAdapterParcours.notifyDataSetChanged();
    }

    /**
     * Initialize the 'Matiere' filter
     */
    private void initSpinnerMatiere(String parcoursId) {
        // Rebuilds the matiere lists for one parcours, or for every parcours in the cursor when
        // the id is null or the placeholder "-1". Relies on initSpinnerParcours having set
        // mAllPArcours first.
        this.mMatiereList.clear();
        this.mMatiereIdList.clear();
        this.mMatiereIdList.add("-1");
        this.mMatiereList.add(getString(R.string.par_matiere));

        if (null != parcoursId && !"-1".equals(parcoursId)) {
            fillMatiereLists(parcoursId);
        } else {
            // If there is no parcours selected, display all matiere without distinction
            if (this.mAllPArcours.moveToFirst()) {
                // Matieres are appended grouped by parcours, in cursor order.
                do {
                    fillMatiereLists(this.mAllPArcours.getString(this.mAllPArcours.getColumnIndex("_id")));
                } while (this.mAllPArcours.moveToNext());
            }
        }

        /**
         * Notify changes
         */
        this.mSpinnerAdapterMatiere.notifyDataSetChanged();
    }

    /**
     * Fill Matiere list if parcoursId match parent_id
     *
     * @param parcoursId id used in parent_id column in Matiere table
     */
    private void fillMatiereLists(String parcoursId) {
        // Rows come in the order set by getCursorFromParentOrderByOrder; the cursor is closed here
        // once both lists are filled.
        Cursor all = Matiere.Matieres.getCursorFromParentOrderByOrder(mContext, parcoursId);
        if (all.moveToFirst()) {
            do {
                mMatiereList.add(all.getString(all.getColumnIndex("matiere_title")));
                mMatiereIdList.add(all.getString(all.getColumnIndex("matiere_id")));
            } while (all.moveToNext());
        }
        all.close();
    }

    /**
     * handle filtering action on thoses elements : todays, futur, replay, favorite,
     * spinner Parcours and Matiere, floating view
     */
    private void handleFilterElements(final View rootview) {
        // Each type button sets mLiveType (5 today, 6 replay, 8 favorites, 7 future), refilters
        // with every filter and closes the panel.
        mBtnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLiveType = 5;
                filterNow(false);
                hideFilterAnimation();
            }
        });
        mBtnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLiveType = 6;
                filterNow(false);
                hideFilterAnimation();
            }
        });
        mBtnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLiveType = 8;
                filterNow(false);
                hideFilterAnimation();
            }
        });
        mBtnFut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLiveType = 7;
                filterNow(false);
                hideFilterAnimation();
            }
        });

        // Cancel only closes the panel; the filters already applied stay as they are.
        Button cancel = rootview.findViewById(R.id.cancel_filtering);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterAnimation();
            }
        });


        // Order matters: listeners first, then adapters over the lists, then the parcours list,
        // which opens the cursor, then the matiere list for the placeholder id "-1", which lists
        // every matiere.
        handleSpinnerItemSelection();
        setSpinnerAdapter();
        initSpinnerParcours();
        initSpinnerMatiere(this.mParcoursIdList.get(0));

        handleFloatingViewFilters(rootview);

        // Remove all filters button
        removeFiltersBtnAction();
        //Search on editextchange
        mSearchLive.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The search action refilters with every filter and shows the search-finished toast,
            // then closes the panel and the keyboard.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    filterNow(true);
                    hideFilterAnimation();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stops a running merge and keeps only the view type; filters, search text and cache are not
     * saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()) {
            mTask.cancel(true);
        }
        outState.putInt(SAVE_STATE_LIVE_TYPE, mLiveType);
    }

    /**
     * Call the different method for filtering
     */
    public void filterNow(boolean isTryToSearchingWithSearchBox) {
        // Nothing happens until the adapter exists. Otherwise the rows are cleared, the base list
        // is taken for mLiveType, and a live is kept only if it passes the parcours, matiere,
        // search text and formation tests in that order.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.mAdapterLivesList.clear();
            mRecyclerAdapter.notifyDataSetChanged();
            List<Live> eventsList;
            switch (mLiveType) {
                case 5:
                    eventsList = filterDay();
                    break;
                case 6:
                    eventsList = filterReplay();
                    break;
                case 7:
                    eventsList = filterFutur();
                    break;
                case 8:
                    eventsList = filterFavorite();
                    break;
                default:
                    eventsList = filterDay();
                    break;
            }

            // The filter strings are "title;id", so index 1 after the split is the numeric id, and
            // -1 means the filter is off. Example: "Physics;7" gives 7.
            Integer matiereId = mMatiereFilter.isEmpty() ? -1 : Integer.valueOf(mMatiereFilter.split(";")[1]);
            Integer parcoursId = mParcoursFilter.isEmpty() ? -1 : Integer.valueOf(mParcoursFilter.split(";")[1]);

            mRecyclerAdapter.mAdapterLivesList = new ArrayList<>();
            long start = System.currentTimeMillis();
            // A live passes the parcours test when it is attached to the chosen parcours, and the
            // matiere test when its matiere id list contains the chosen id. A live with no
            // parcours or no matiere list fails as soon as that filter is on.
            for (Live e : eventsList) {

                //filter parcours
                if (-1 != parcoursId && (null == e.mParcours || !e.isAttachedToParcours(parcoursId))) {
                    continue;
                }

                //filter matiere (-1 ignore le filtre matiere)
                if (-1 != matiereId && (null == e.mMatiereIdList || !e.mMatiereIdList.contains(matiereId))) {
                    continue;
                }
                //filter search by string
                if (!isLiveContainingFilter(mSearchLive.getText().toString(), e)) {
                    continue;
                }
                //filter for student and their formation
                if (!isLiveInsideFormationFilter(e.mType)) {
                    continue;
                }

                mRecyclerAdapter.mAdapterLivesList.add(e);
                // Logs the time elapsed since the loop start after each kept live, and logs the
                // total after the loop.
                long end = System.currentTimeMillis();
                MyLogs.e("EACH LOOP =" + (end - start));
            }
            long end = System.currentTimeMillis();
            MyLogs.e("THE EVIL =" + (end - start));

            // An empty result hides the recycler instead of showing an empty grid.
            if (mRecyclerAdapter.mAdapterLivesList.size() == 0) {
                mRecycler.setVisibility(View.GONE);
            } else {
                mRecycler.setVisibility(View.VISIBLE);
            }
            writeFilterContent();
            mSwipeRefresh.setRefreshing(false);
            mRecyclerAdapter.notifyDataSetChanged();

            // Callers pass true for the search action, the clear-all button, finished merges and
            // spinner changes after the first automatic one; the toast then confirms the search.
            if (isTryToSearchingWithSearchBox) {
                Toast.makeText(mContext, R.string.recherche_termine, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Verify if parameter event contains the given string or not
     *
     * @param parameterString string to search in event
     * @param live            event containing Strings need's to be verified
     * @return doesConainsString true if the String parameter string it contained inside the live, false otherwise
     */
    private boolean isLiveContainingFilter(String parameterString, Live live) {
        // Matches case-insensitively against the title, the description and the owner's pseudo
        // from the user map, joined into one lowercase string. Missing parts are skipped, and an
        // empty search matches every live.
        if (!parameterString.isEmpty()) {
            String searchableText = "";
            if (live.mTitle != null) searchableText += live.mTitle.toLowerCase();
            if (live.mDescription != null) searchableText += live.mDescription.toLowerCase();
            if (mSaveLives.mapUser.get(live.mOwnerUserId) != null &&
                    mSaveLives.mapUser.get(live.mOwnerUserId).mPseudo != null) {
                searchableText += mSaveLives.mapUser.get(live.mOwnerUserId).mPseudo.toLowerCase();
            }
            return (searchableText.contains(parameterString.toLowerCase()));

        } else {
            //the string is empty
            return true;
        }
    }

    /**
     * Type 0 passes when mine is checked, 1 when school is checked and 2 when all is checked; any
     * other type never passes.
     */
    private boolean isLiveInsideFormationFilter(int type) {
        return (type == 0 && mFilterMine.isChecked()) || (1 == type && mFilterSchool.isChecked()) || (2 == type && mFilterAll.isChecked());
    }

    /**
     * Set all text and visibility to it's default value
     */
    private void removeFiltersBtnAction() {
        // Restores the defaults: today type, mine only, no parcours, matiere or search, and the
        // summary hidden. Setting the search text fires the text watcher, and the spinner resets
        // can fire their listeners, so filterNow may run more than once before the final call.
        mRemoveAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLiveType = 5;
                mRemoveAllFilters.setVisibility(View.GONE);
                mContainerFilterSelection.setVisibility(View.GONE);
                mFilterVisisibility.setText("");
                mFilterVisisibility.setVisibility(View.GONE);

                mParcoursFilter = "";
                mMatiereFilter = "";
                mSearchLive.setText("");
                mBtnToday.setChecked(true);
                mFilterMine.setChecked(true);
                mFilterSchool.setChecked(false);
                mFilterAll.setChecked(false);
                mSpinnerParcours.setSelection(0);
                mSpinnerMatiere.setSelection(0);
                filterNow(true);
                hideFilterAnimation();
            }
        });

    }

    /**
     * Builds the filter summary: the parcours title, matiere title and search text, each followed
     * by " | ", then the label of each checked formation box with no separator. Example: parcours
     * "Math;3", search "algo" and mine checked give "Math | algo | " followed by the mine label.
     */
    private void writeFilterContent() {
        StringBuilder stringBuilder = new StringBuilder();
        if (null != mParcoursFilter && !mParcoursFilter.isEmpty()) {
            stringBuilder.append(mParcoursFilter.split(";")[0]);
            stringBuilder.append(" | ");
        }
        if (null != mMatiereFilter && !mMatiereFilter.isEmpty()) {
            stringBuilder.append(mMatiereFilter.split(";")[0]);
            stringBuilder.append(" | ");
        }
        if (!mSearchLive.getText().toString().isEmpty()) {
            stringBuilder.append(mSearchLive.getText());
            stringBuilder.append(" | ");
        }
        if (mFilterMine.isChecked()) {
            stringBuilder.append(getString(R.string.my_formation_filter_live));
        }
        if(mFilterSchool.isChecked()){
            stringBuilder.append(getString(R.string.my_school_filter_live));
        }
        if (mFilterAll.isChecked()) {
            stringBuilder.append(getString(R.string.all_studi_filter_live));
        }

        if (null != mFilterVisisibility) {
            String finalText = stringBuilder.toString();
            // Drops a trailing "| " left when no formation label follows, e.g. "Math | " becomes
            // "Math ".
            if (finalText.endsWith("| ")){
                finalText = finalText.substring(0,finalText.length() - 2);
            }
            // Hidden when the text is empty or shows only the default state: mine alone checked
            // and no parcours, matiere or search part, so no "|" in the text.
            if (finalText.isEmpty() || (mFilterMine.isChecked() && !mFilterSchool.isChecked() && !mFilterAll.isChecked() && !finalText.contains("|"))) {
                mFilterVisisibility.setVisibility(View.GONE);
                mRemoveAllFilters.setVisibility(View.GONE);
                mContainerFilterSelection.setVisibility(View.GONE);
            } else {
                mFilterVisisibility.setText(finalText);
                mFilterVisisibility.setVisibility(View.VISIBLE);
                mRemoveAllFilters.setVisibility(View.VISIBLE);
                mContainerFilterSelection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set the filter container to VISIBLE and slide it in
     */
    private void showFilterAnimation() {
        // Starts one container height above its place, becomes visible, then slides down to 0 over
        // 500 ms.
        mContainerFilter.setTranslationY(-mContainerFilter.getHeight());
        mContainerFilter.setVisibility(View.VISIBLE);
        mContainerFilter.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                })
                .setDuration(500);
    }

    /**
     * Hide the filter container animation and set it to GONE
     */
    private void hideFilterAnimation() {
        // Slides up by its height over 500 ms and turns GONE only when the animation ends. The
        // floating button checks for GONE, so a tap during the slide counts as open and starts
        // another hide.
        mContainerFilter.animate()
                .translationY(-mContainerFilter.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mContainerFilter.setVisibility(View.GONE);
                    }
                })
                .setDuration(500);
        hideSoftKeyboard(getActivity());
    }

    /**
     * Hide keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus, since there is then no window token to hide the
        // keyboard from.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Handle floating button show and hide
     */
    private void handleFloatingViewFilters(View rootView) {
        //Floating Button
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any visibility other than GONE counts as open.
                if (View.GONE != mContainerFilter.getVisibility()) {
                    hideFilterAnimation();
                } else {
                    showFilterAnimation();
                }
            }
        });
    }

    /**
     * Handle Spinner Item Selection for parcours and matiere
     */
    private void handleSpinnerItemSelection() {
        // Selecting a parcours rebuilds the matiere lists for it, resets the matiere spinner to
        // the placeholder and clears the matiere filter before refiltering. Position 0 is the
        // placeholder, so selecting it clears the parcours filter.
        mSpinnerParcours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //update Matiere selection list
                initSpinnerMatiere(mParcoursIdList.get(position));
                //reset matiere selection
                mSpinnerMatiere.setSelection(0);
                //save selection
                mParcoursFilter = 0 == position ? "" : mParcoursList.get(position) + ";" + mParcoursIdList.get(position);
                mMatiereFilter = "";
                // The first callback after the adapter is set comes from an automatic selection,
                // so it refilters without the toast; the flag then turns false, and later changes
                // show it.
                filterNow(!mFirstSpinnerParcoursAutoSelection);
                mFirstSpinnerParcoursAutoSelection = false;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                mParcoursFilter = "";
                mMatiereFilter = "";
                filterNow(!mFirstSpinnerParcoursAutoSelection);
                mFirstSpinnerParcoursAutoSelection = false;
            }
        });

        mSpinnerMatiere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder and clears the filter; any other position stores
                // "title;id" for filterNow.
                mMatiereFilter = 0 == position ? "" : mMatiereList.get(position) + ";" + mMatiereIdList.get(position);
                filterNow(!mFirstSpinnerMatiereAutoSelection);
                mFirstSpinnerMatiereAutoSelection = false;
            }

            public void onNothingSelected(AdapterView<?> parent) {

                mMatiereFilter = "";
                filterNow(!mFirstSpinnerMatiereAutoSelection);
                mFirstSpinnerMatiereAutoSelection = false;
            }
        });
    }

    /**
     * Guards the creation and start of the merge task.
     */
    private final Object lock1 = new Object();

    /**
     * Merges one JSON payload of lives into the cache off the main thread, then refilters on the
     * main thread when shouldFilterNow is true. Any running merge is cancelled first.
     */
    private void asyncFilHeavylList(final String data, final boolean shouldFilterNow) {

        if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus())

        {
            mTask.cancel(true);
        }

        synchronized (lock1)

        {
            MyLogs.e("asyncFilHeavylList");
            mTask = new AsyncTask<Void, Void, Void>() {
                // Adds the current cache to the map, parses the payload with Gson, and adds its
                // lives whose ids are new. It then rebuilds the list from the map, sorts it, adds
                // the payload's users to the user map carried over from the old cache, and swaps
                // in the new container.
                @Override
                protected Void doInBackground(Void... voids) {
                    if (mSaveLives != null) {
                        // Fill the map with the lives already loaded
                        for (Live e : mSaveLives.mLives) {
                            if (mMapLives.get(e.mId) == null) {
                                mMapLives.put(e.mId, e);
                            }
                        }
                    }

                    // The container is replaced by the new payload; its lives and users are merged
                    // with those of earlier fetches.
                    HashMap<Integer, User> users = new HashMap<>(mSaveLives.mapUser);
                    LivesContainer lives = new Gson().fromJson(data, LivesContainer.class);
                    lives.mapUser = users;

                    //Ensure that the same planningevent is not shown twice in the adapter.
                    //Fill using the container
                    for (Live e : lives.mLives) {
                        // A live whose id is already in the map is skipped, so a payload never
                        // replaces a copy loaded earlier.
                        if (mMapLives.get(e.mId) == null) {
                            mMapLives.put(e.mId, e);
                        }
                    }
                    //Update or datapresent container
                    lives.mLives = new ArrayList<>(mMapLives.values());

                    // Sorts by start time with the latest first, because the comparator compares
                    // t1 before t0. Example: starts at 10:00 and 14:00 give [14:00, 10:00];
                    // filterDay and filterFutur reverse their results to put the earliest first.
                    Collections.sort(lives.mLives, new Comparator<Live>() {
                        @Override
                        public int compare(Live t0, Live t1) {
                            if (t1 == null || t0 == null) {
                                return -1;
                            } else {
                                long start1 = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(t1.mStartDate, mContext));
                                long start0 = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(t0.mStartDate, mContext));
                                return Long.compare(start1, start0);
                            }
                        }
                    });
                    //Fill the user map from the temporary user cache
                    for (User u : lives.mTempCacheUsers) {
                        lives.mapUser.put(u.mId, u);
                    }
                    //CleanUp
                    lives.mTempCacheUsers = null;
                    // Assigned last, so readers of the volatile field see either the old container
                    // or the complete new one.
                    mSaveLives = lives;

                    return null;
                }

                // A cancelled task still runs the same main-thread refilter as a finished one.
                @Override
                protected void onCancelled(Void aVoid) {
                    onPostExecute(aVoid);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Skipped once the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (shouldFilterNow) {
                                    filterNow(true);
                                    if (mRecyclerAdapter.mAdapterLivesList.size() == 0) {
                                        mRecycler.setVisibility(View.GONE);
                                    } else {
                                        mRecycler.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        });
                    }
                }
            }.execute();

        }

    }

    //predefined date parser
    private SimpleDateFormat mParser;
    private int mServerDay;
    private int mCurrentYear;
    private Calendar mCalendarTimezoneServer;

    //region Adapter definition

    /**
     * The adapter for the Recycler view
     */
    private class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.ViewHolder> {
        /**
         * Rows currently shown; filterNow, resetList and filterByString replace or refill it, then
         * notify.
         */
        public ArrayList<Live> mAdapterLivesList = new ArrayList<>();
        private final SimpleDateFormat mParser;
        private final SimpleDateFormat mFormatter;

        /**
         * Also sets the recycler's visibility from the initial list, so it must be built after
         * mRecycler is bound.
         */
        LiveAdapter(ArrayList<Live> adapterLivesList, SimpleDateFormat parser) {
            mParser = parser;
            mFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
            this.mAdapterLivesList = adapterLivesList;
            if (mAdapterLivesList.size() == 0) {
                mRecycler.setVisibility(View.GONE);
            } else {
                mRecycler.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_live_view, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Binds one row. Later steps override earlier ones: the view-type branch sets the
         * participation and replay views, and setVisibilityCurrentlyOnline runs last so an online
         * live shows the join button whatever the type.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final Live live = mAdapterLivesList.get(position);
            try {
                // Both dates must be present to show the day and the "start - end" hours; the
                // parsed dates stay on the holder for the calendar button.
                if (live.mStartDate != null && !live.mStartDate.isEmpty() && live.mEndDate != null && !live.mEndDate.isEmpty()) {
                    holder.mStartLive = mParser.parse(live.mStartDate);
                    holder.mEndLive = mParser.parse(live.mEndDate);
                    String DayInMonthOfTheYEar = UtilDate.getShortFormater().format(holder.mStartLive);
                    String time = UtilDate.getHourFormater(mContext).format(holder.mStartLive) +
                            " - " + UtilDate.getHourFormater(mContext).format(holder.mEndLive);
                    holder.mDateLive.setText(DayInMonthOfTheYEar);
                    holder.mTimeLive.setText(time);
                } else {

                    holder.mDateLive.setText("");
                    holder.mTimeLive.setText("");
                }


                // Tapping the row opens the event detail screen with the live id.
                holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), PlanningEventDetailActivity.class)
                                .putExtra("planning_event_id", live.mId)
                        );
                    }
                });

            } catch (ParseException e) {
                e.printStackTrace();
            }

            setImageAndText(holder, live);

            setVisibilityViewedIc(holder, live.mViewed);

            setVisibilityFavIcon(holder, live.mParticipation);

            handleEventCalendar(holder, live);

            handleFavorite(holder, live, position);

            initButtonForFuturLives(holder, live, position);

            // Remove participation stuff on replay and favorite views
            if (6 == mLiveType && live.mReplayAvailable ||
                    8 == mLiveType && live.mReplayAvailable) {
                // In the replay and favorite views, a live with a replay swaps the participation
                // block for an enabled replay button that opens LiveActivity with the live id.
                // Without a replay, the button shows as disabled and the viewed icon is hidden.
                holder.mLayoutParticipate.setVisibility(View.GONE);
                holder.mTitleParticipe.setVisibility(View.GONE);
                holder.mPlayReplay.setVisibility(View.VISIBLE);
                holder.mPlayReplay.setText(mContext.getString(R.string.voir_le_replay));
                holder.mPlayReplay.setEnabled(true);
                holder.mPlayReplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LiveActivity.class);
                        intent.putExtra("live_id", live.mId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            } else if (6 == mLiveType && !live.mReplayAvailable ||
                    8 == mLiveType && !live.mReplayAvailable) {
                holder.mLayoutParticipate.setVisibility(View.GONE);
                holder.mTitleParticipe.setVisibility(View.GONE);
                holder.mPlayReplay.setVisibility(View.VISIBLE);
                holder.mPlayReplay.setText(R.string.replay_not_available);
                holder.mPlayReplay.setEnabled(false);
                holder.mIcViewed.setVisibility(View.GONE);
            } else if (7 == mLiveType) {
                // Participation
                holder.mLayoutParticipate.setVisibility(View.VISIBLE);
                // The future and today views show the participation buttons and hide the replay
                // button.
                holder.mTitleParticipe.setVisibility(View.VISIBLE);
                holder.mPlayReplay.setVisibility(View.GONE);
            } else {
                holder.mLayoutParticipate.setVisibility(View.VISIBLE);
                holder.mTitleParticipe.setVisibility(View.VISIBLE);
                holder.mPlayReplay.setVisibility(View.GONE);
            }


            setVisibilityCurrentlyOnline(holder, live);
        }

        /**
         * Loads the live image, or a default drawable when there is none, with a cross-fade. The
         * owner photo and name are set only when the owner is in the cached user map.
         */
        private void setImageAndText(ViewHolder holder, Live live) {
            if (live.mImage != null && !live.mImage.isEmpty()) {
                Glide
                        .with(mContext)
                        .load(live.mImage)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.mBackground);
            } else
                Glide
                        .with(mContext)
                        .load(R.drawable.img_default_theme)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.mBackground);

            if (mSaveLives.mapUser.get(live.mOwnerUserId) != null) {
                Glide
                        .with(mContext)
                        .load(mSaveLives.mapUser.get(live.mOwnerUserId).mUrlProfileImg)
                        .into(holder.mOwnerPic);
                holder.mOwnerName.setText(mSaveLives.mapUser.get(live.mOwnerUserId).mPseudo);
            }
            if (live.mDescription != null) {
                if (!live.mDescription.isEmpty()) {
                    holder.mDescription.setText(live.mDescription);
                }
            }
            holder.mTitle.setText(live.mTitle);
        }

        /**
         * Each button records a participation code on the row's live (0 no, 1 yes, 3 maybe), sends
         * an analytics event, and posts command 300 with the live id and that code as text. It
         * then redraws all rows so the colors follow.
         */
        private void initButtonForFuturLives(final ViewHolder holder, final Live live, final int position) {
            holder.mNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Live tmpPement = mAdapterLivesList.get(position);
                    if (tmpPement.mParticipation == null) {
                        tmpPement.mParticipation = new ParticipationStatus();
                    }
                    tmpPement.mParticipation.mParticipation = 0;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_NOT_PARTICIPATE));
                    ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 300, tmpPement.mId, "0");
                    observableTaskPlanningEvent.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });
            holder.mYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Live tmpPement = mAdapterLivesList.get(position);
                    if (tmpPement.mParticipation == null) {
                        tmpPement.mParticipation = new ParticipationStatus();
                    }
                    tmpPement.mParticipation.mParticipation = 1;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_PARTICIPATE));
                    ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 300, tmpPement.mId, "1");
                    observableTaskPlanningEvent.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });
            holder.mMaybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Live tmpPement = mAdapterLivesList.get(position);
                    if (tmpPement.mParticipation == null) {
                        tmpPement.mParticipation = new ParticipationStatus();
                    }
                    tmpPement.mParticipation.mParticipation = 3;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_MAYBE));
                    ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 300, tmpPement.mId, "3");
                    observableTaskPlanningEvent.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });

            int primary = ContextCompat.getColor(mContext, R.color.primaryColor);
            int white = ContextCompat.getColor(mContext, R.color.white);

            // The chosen button gets a primary background with white text, the others the reverse.
            // Example: code 3 highlights maybe only. With no code set, the colors are left as they
            // are.
            if (null != live.mParticipation && null != live.mParticipation.mParticipation) {
                holder.mYes.setTextColor(1 == live.mParticipation.mParticipation ? white : primary);
                holder.mYes.setBackgroundColor(1 == live.mParticipation.mParticipation ? primary : white);
                holder.mMaybe.setTextColor(3 == live.mParticipation.mParticipation ? white : primary);
                holder.mMaybe.setBackgroundColor(3 == live.mParticipation.mParticipation ? primary : white);
                holder.mNo.setTextColor(live.mParticipation.mParticipation == 0 ? white : primary);
                holder.mNo.setBackgroundColor(live.mParticipation.mParticipation != 0 ? white : primary);
            }
        }

        /**
         * Runs after the type branch, so an online live always shows an enabled join button that
         * calls joinMeeting in place of the participation or replay controls.
         */
        private void setVisibilityCurrentlyOnline(final ViewHolder holder, final Live live) {
            if (live.mCurrentlyOnline) {
                holder.mLayoutParticipate.setVisibility(View.GONE);
                holder.mTitleParticipe.setVisibility(View.GONE);
                holder.mPlayReplay.setVisibility(View.VISIBLE);
                holder.mPlayReplay.setText(R.string.join);
                holder.mPlayReplay.setEnabled(true);
                holder.mPlayReplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinMeeting(live);
                    }
                });
            }
        }

        /**
         * The calendar button shows outside the replay view when calendar write permission is not
         * denied (-1 is PERMISSION_DENIED). Lives already in the device calendar get a disabled
         * check icon, the others an enabled plus icon.
         */
        private void handleEventCalendar(final ViewHolder holder, final Live live) {
            // add item to the calendar if possible
            if (6 != mLiveType && -1 != ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_CALENDAR)) {
                holder.mAddEventCalendar.setVisibility(View.VISIBLE);
                if (UtilityCalendar.isLiveEventInCalendar(mContext, live)) {
                    holder.mAddEventCalendar.setEnabled(false);
                    holder.mAddEventCalendar.setImageResource(R.drawable.ic_calendar_check);
                    holder.mAddEventCalendar.setColorFilter(ContextCompat.getColor(mContext, R.color.progres_done), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    holder.mAddEventCalendar.setImageResource(R.drawable.ic_calendar_plus);
                    holder.mAddEventCalendar.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.mAddEventCalendar.setEnabled(true);
                }


                holder.mAddEventCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_ACTION_CALENDAR));
                        // The dates come from onBindViewHolder; without them there is nothing to
                        // insert.
                        if (holder.mStartLive == null || holder.mEndLive == null) {
                            return;
                        }

                        // Opens the calendar app's insert screen, prefilled with the live's start,
                        // end, title and description as a timed event.
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, holder.mStartLive.getTime())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, holder.mEndLive.getTime())
                                .putExtra(CalendarContract.Events.ALL_DAY, false)
                                .putExtra(CalendarContract.Events.TITLE, live.mTitle)
                                .putExtra(CalendarContract.Events.DESCRIPTION, live.mDescription);
                        // Request code 42 makes onActivityResult redraw the rows, so each icon is
                        // checked again.
                        startActivityForResult(intent, 42);
                    }
                });
            } else {
                holder.mAddEventCalendar.setVisibility(View.GONE);
            }

        }

        /**
         * Toggles the favorite at once: the local flag flips and the row redraws before the server
         * answers. Command 311 unsets and 310 sets, and update() restores the flag if the request
         * returns an error.
         */
        private void handleFavorite(final ViewHolder holder, final Live live, final int position) {
            holder.mFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (live.mParticipation != null && live.mParticipation.mFavorited) {
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_UNFAVORITE));
                        ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 311, live.mId, "");
                        observableTaskPlanningEvent.addObserver(FragmentLiveView.this);
                        live.mParticipation.mFavorited = false;
                        mRecyclerAdapter.notifyItemChanged(position);
                    } else {
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_FAVORITE));
                        ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 310, live.mId, "");
                        observableTaskPlanningEvent.addObserver(FragmentLiveView.this);
                        if (null == live.mParticipation) {
                            live.mParticipation = new ParticipationStatus();
                        }
                        live.mParticipation.mFavorited = true;
                        mRecyclerAdapter.notifyItemChanged(position);
                    }
                }
            });
        }

        /**
         * Viewed lives get a green background and the viewed icon and text; the others get a white
         * background with both hidden.
         */
        private void setVisibilityViewedIc(ViewHolder holder, boolean isViewed) {
            if (isViewed) {
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.live_background_green));
                holder.mIcViewed.setVisibility(View.VISIBLE);
                holder.mTvViewed.setVisibility(View.VISIBLE);
            } else {
                holder.mIcViewed.setVisibility(View.GONE);
                holder.mTvViewed.setVisibility(View.GONE);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }

        /**
         * The heart is tinted primary when favorited and grey otherwise, including when there is
         * no participation object.
         */
        private void setVisibilityFavIcon(ViewHolder holder, ParticipationStatus participation) {
            if (null != participation && participation.mFavorited) {
                holder.mFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                holder.mFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.grey2),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public int getItemCount() {
            return mAdapterLivesList.size();
        }

        /**
         * Ids equal positions, so they do not identify a live.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so a holder is only reused for the position it was
         * built for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * The view holder
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mBackground;
            private final TextView mTitle;
            private final TextView mDateLive;
            private final TextView mTimeLive;
            private final Button mYes;
            private final Button mMaybe;
            private final Button mNo;
            private final View mLayoutParticipate;
            private final View mTitleParticipe;
            private final View mIcViewed;
            private final View mTvViewed;
            private final Button mPlayReplay;
            private final CircleImageView mOwnerPic;
            private final TextView mOwnerName;
            private final TextView mDescription;
            private final ImageView mAddEventCalendar;
            private final ImageView mFavorite;
            private final View mContainer;
            /**
             * Parsed start and end of the bound live, read later by the calendar button's click.
             */
            private Date mStartLive;
            private Date mEndLive;

            public ViewHolder(View itemView) {
                super(itemView);
                mBackground = itemView.findViewById(R.id.bg_live);
                mTitle = itemView.findViewById(R.id.title_live);
                mDateLive = itemView.findViewById(R.id.date_live);
                mTimeLive = itemView.findViewById(R.id.time_live);
                mYes = itemView.findViewById(R.id.bt_participate);
                mMaybe = itemView.findViewById(R.id.bt_perhaps_participate);
                mNo = itemView.findViewById(R.id.bt_not_participate);
                mLayoutParticipate = itemView.findViewById(R.id.layout_participate);
                mTitleParticipe = itemView.findViewById(R.id.title_participate);
                mIcViewed = itemView.findViewById(R.id.iv_viewed);
                mTvViewed = itemView.findViewById(R.id.tv_viewed);
                mPlayReplay = itemView.findViewById(R.id.bt_event_url);
                mOwnerPic = itemView.findViewById(R.id.owner_live_pic);
                mOwnerName = itemView.findViewById(R.id.owner_live_name);
                mDescription = itemView.findViewById(R.id.item_live_description);
                mAddEventCalendar = itemView.findViewById(R.id.add_event_calendar);
                mFavorite = itemView.findViewById(R.id.add_live_to_favorite);
                mContainer = itemView.findViewById(R.id.LL_cellule_adapter_formation_parcours_cellule);
            }
        }
    }
//endregion

    //region Data manipulation
    private ArrayList<Live> filterByType() {
        // Same mapping as the switch in filterNow, but an unknown type gives an empty list rather
        // than the today list.
        switch (mLiveType) {
            case 8:
                return filterFavorite();
            case 7:
                return filterFutur();
            case 6:
                return filterReplay();
            case 5:
                return filterDay();
            default:
                return new ArrayList<>();
        }
    }

    //endregion

    //region Data filtering and manipulation
    private void resetList() {
        // Shows the type list without the parcours, matiere, search or formation filters; used
        // when the search field is confirmed empty.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.mAdapterLivesList = filterByType();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private Cursor mAllPArcours;

    /**
     * Closes the parcours cursor that was kept open for the matiere spinner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAllPArcours != null) {
            mAllPArcours.close();
        }
    }

    //region String manipulation

    /**
     * Filter the list on each change of the search text
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit reapplies the view type, text, parcours, matiere and formation filters
            // through filterNow.
            @Override
            public void afterTextChanged(Editable s) {
                filterNow(false);
            }
        };
    }

    /**
     * Filter the list and hide the keyboard when the search is validated
     */
    private TextView.OnEditorActionListener getEditorListener() {
        // On DONE, a non-empty search filters the type list by text only and shows a toast when
        // nothing matches, while an empty one resets to the type list. Focus and keyboard are
        // dropped afterwards in both cases.
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String searchText = mSearchLive.getText().toString();
                    if (!searchText.isEmpty()) {
                        filterByString(searchText.toLowerCase(), true);
                    } else {
                        resetList();
                    }
                    mSearchLive.clearFocus();
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mSearchLive.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Search all events by string if the parameter is not null or empty
     *
     * @param searchText string to search in the event
     */
    private void filterByString(String searchText, boolean tryToSearch) {
        // Applies only the type filter and the text test, not the parcours, matiere or formation
        // filters.
        ArrayList<Live> eventsList = filterByType();
        ArrayList<Live> eventsListFiltred = new ArrayList<>();
        for (Live live : eventsList) {
            addEventIfNeeded(searchText, eventsListFiltred, live);
        }

        if (eventsListFiltred.size() == 0 && tryToSearch) {
            Toast.makeText(mContext, mContext.getString(R.string.no_live_searched), Toast.LENGTH_LONG).show();
        }

        if (eventsListFiltred.size() == 0) {
            mRecycler.setVisibility(View.GONE);
        } else {
            mRecycler.setVisibility(View.VISIBLE);
        }
        mRecyclerAdapter.mAdapterLivesList = eventsListFiltred;
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Add events to filtered list if needed
     */
    private void addEventIfNeeded(String searchString, ArrayList<Live> eventsListFiltred, Live live) {

        boolean doesContainsString = isLiveContainingFilter(searchString, live);
        if (doesContainsString) {
            eventsListFiltred.add(live);
        }

    }
//endregion

    //region type filtering
    private ArrayList<Live> filterDay() {
        // Keeps lives whose end date falls on mServerDay of mCurrentYear in the server timezone,
        // reusing mCalendarTimezoneServer as scratch for each date. Each match also starts a
        // meeting-state request (304), whose answer in update() can mark it online. An end date
        // that fails to parse skips that live.
        ArrayList<Live> resultList = new ArrayList<>();
        if (mSaveLives != null) {
            ArrayList<Live> list = new ArrayList<>(mSaveLives.mLives);
            for (Live e : list) {
                Date endLive;
                try {
                    endLive = mParser.parse(e.mEndDate);
                    mCalendarTimezoneServer.setTimeInMillis(endLive.getTime());
                    if (mCalendarTimezoneServer.get(Calendar.YEAR) == mCurrentYear
                            && mServerDay == mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR)) {
                        resultList.add(e);
                        getStateMeeting(e);
                    }
                } catch (ParseException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
            // The cache is sorted with the latest start first, so reversing puts the earliest
            // first.
            Collections.reverse(resultList);
        }
        return resultList;
    }


    /**
     * Keeps lives that start now or later. Example at 10:00: a live from 15:00 to 16:00 today is 5
     * hours away and ends today, so it is left to the today view. One tomorrow at 09:00 is 23
     * hours away but ends tomorrow, so it stays, and so does one in three days.
     */
    private ArrayList<Live> filterFutur() {
        long startDate;
        ArrayList<Live> resultList = new ArrayList<>();
        if (mSaveLives != null) {
            ArrayList<Live> list = new ArrayList<>(mSaveLives.mLives);
            for (Live e : list) {
                try {
                    startDate = mParser.parse(e.mStartDate).getTime();
                    long currentTimeInLocal = System.currentTimeMillis();
                    // Both values are epoch milliseconds, so the device timezone does not shift
                    // this comparison.
                    if (startDate >= currentTimeInLocal) {
                        if (DAY_IN_MIILISEC > (startDate - currentTimeInLocal)) {
                            // Starts within a day: keep it only if it does not end today.
                            Date endLive;
                            endLive = mParser.parse(e.mEndDate);
                            mCalendarTimezoneServer.setTimeInMillis(endLive.getTime());
                            if (!(mCalendarTimezoneServer.get(Calendar.YEAR) == mCurrentYear
                                    && mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR) == mServerDay)) {
                                resultList.add(e);
                            }
                        } else {
                            resultList.add(e);
                        }
                    }
                } catch (ParseException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }
        Collections.reverse(resultList);
        return resultList;
    }

    /**
     * Keeps lives whose start time is before now, in cache order, so the latest start comes first,
     * and logs how long the pass took.
     */
    private ArrayList<Live> filterReplay() {
        long endDate;
        ArrayList<Live> resultList = new ArrayList<>();
        long innerStart = System.currentTimeMillis();
        if (mSaveLives != null) {
            ArrayList<Live> list = new ArrayList<>(mSaveLives.mLives);
            for (Live e : list) {
                try {
                    endDate = mParser.parse(e.mStartDate).getTime();


                    if (endDate < System.currentTimeMillis()) {
                        resultList.add(e);
                    }
                } catch (ParseException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }
        long innerEnd = System.currentTimeMillis();
        MyLogs.e("filterReplayDuration Method =" + (innerEnd - innerStart));
        return resultList;
    }

    /**
     * Keeps the lives the user favorited, with no date test, so past and future lives are mixed.
     */
    private ArrayList<Live> filterFavorite() {
        ArrayList<Live> resultList = new ArrayList<>();
        if (mSaveLives != null) {
            ArrayList<Live> list = new ArrayList<>(mSaveLives.mLives);
            for (Live e : list) {
                if (e.mParticipation != null && e.mParticipation.mFavorited) {
                    resultList.add(e);
                }
            }
        }
        return resultList;
    }
    //endregion

    @Override
    protected String getTitle() {
        return getString(R.string.lives);
    }

    @Override
    protected void isConnected() {
        // Is Connected do nothing
    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getPageNameForAnalytics() {
        return mContext.getString(R.string.GA_SCREEN_EVENT_LIST);
    }

    /**
     * Set in update() once a school (307) or all (308) fetch returns, so checking that box again
     * only refilters.
     */
    private boolean mSchoolRetreived = false;
    private boolean mAllRetreived = false;
    /**
     * True until the first selection callback of each spinner; while true, filterNow runs without
     * the search toast.
     */
    private boolean mFirstSpinnerParcoursAutoSelection = true;
    private boolean mFirstSpinnerMatiereAutoSelection = true;
    private ArrayAdapter<String> mSpinnerAdapterParcours;
    private ArrayAdapter<String> mSpinnerAdapterMatiere;

    //region signalR methods
    @Override
    public void liveIsOnline(final int liveId) {
        // Marks the live online in the cache and refreshes the row that shows it. The adapter
        // must be notified on the main thread, so the refresh is posted there.
        for (final Live e : mSaveLives.mLives) {
            if (e.mId == liveId) {

                // Marks the cached live; the row refreshes only if the adapter currently holds
                // that same object.
                e.mCurrentlyOnline = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int itemIndex = mRecyclerAdapter.mAdapterLivesList.indexOf(e);
                        if (itemIndex >= 0) {
                            mRecyclerAdapter.notifyItemChanged(itemIndex);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void getAllViews(View view) {

    }

    //endregion
    @Override
    public void update(Observable observable, Object data) {
        // Receives every task result and first reads the result text, the task's id and the
        // command id from data. An error payload on an attached fragment falls back to stored
        // events for list commands and undoes the local favorite change for 310 and 311. Otherwise
        // the command decides what to do.
        String result = ((ObservableTaskPlanningEvent) observable).getmResult();

        String id = ((AbstractObservableTask) observable).getmId();
        int eventTaskId = Integer.parseInt(id);

        int commandId = Integer.parseInt(data.toString());

        //Handle failed requests with the stored events
        if (result.startsWith("{\"ERROR\":") && this.isAdded()) {
            // Stored events are read from the default shared preferences; with none stored,
            // list-fetch errors are ignored.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            String storedResults = sharedPref.getString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVENTS, "");

            // Favorite errors are handled even with nothing stored, because they only revert local
            // state.
            if (!storedResults.isEmpty() || 310 == commandId || 311 == commandId) {
                switch (commandId) {
                    case 306:
                    case 307:
                    case 308:
                        asyncFilHeavylList(storedResults, true);
                        break;
                    case 310:
                        // 310 had set the flag, so an error clears it again on every shown live
                        // with that id.
                        for (Live l : mRecyclerAdapter.mAdapterLivesList) {
                            if (l.mId == eventTaskId) {
                                l.mParticipation.mFavorited = false;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "La mise \u00e0 jour de vos favoris a \u00e9chou\u00e9 et n'as donc pas \u00e9t\u00e9 pris en compte", Toast.LENGTH_LONG).show();
                        break;
                    case 311:
                        // 311 had cleared the flag, so an error sets it back.
                        for (Live l : mRecyclerAdapter.mAdapterLivesList) {
                            if (l.mId == eventTaskId) {
                                l.mParticipation.mFavorited = true;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "La mise \u00e0 jour de vos favoris a \u00e9chou\u00e9 et n'as donc pas \u00e9t\u00e9 pris en compte", Toast.LENGTH_LONG).show();
                        break;
                }
            }
            return;
        }
        if (!this.isAdded()) {
            return;
        }
        switch (commandId) {
            // List fetch results are merged in the background and then refiltered; 307 and 308
            // also record that their box's data is loaded.
            case 306:
                asyncFilHeavylList(result, true);
                break;
            case 307:
                mSchoolRetreived = true;
                asyncFilHeavylList(result, true);
                break;
            case 308:
                mAllRetreived = true;
                asyncFilHeavylList(result, true);
                break;
            // Participation answers are only logged, because the local change was already shown.
            case 300:
                Log.d("MyJSON", result);
                break;
            case 305:
                // The result is passed as url_to_load after dropping its first and last
                // characters, so a quoted value "x" becomes x.
                if (!result.startsWith("{\"ERROR\":\"")) {
                    // If there is no errors
                    Intent i = new Intent(mContext, LiveActivity.class);
                    i.putExtra("url_to_load", result.substring(1, result.length() - 1));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
            case 304:
                Log.e("EVENT_GET_STATE_MEETING", result);
                // "null" and "false" mean the meeting is not running; any other answer marks the
                // shown lives whose id matches the task id as online.
                if (!"null".equals(result) && !"false".equals(result)) {
                    if (mRecyclerAdapter != null && this.isAdded()) {
                        for (Live l : mRecyclerAdapter.mAdapterLivesList) {
                            if (l.mId == Integer.valueOf(((AbstractObservableTask) observable).getmId())) {
                                l.mCurrentlyOnline = true;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    //endregion


    private void joinMeeting(Live live) {
        // Builds a small JSON body with the live's server and id and sends command 305; update()
        // opens LiveActivity with the returned address.
        String view = "{\"server\" : \"" + live.mServerUrl
                + "\", \"eventId\":" + live.mId
                + "}";
        ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 305, live.mId, view);
        observableTaskPlanningEvent.addObserver(this);
    }

    /**
     * True when an event in mCalendarEvents has the same title and exactly the same start and end.
     * If a date does not parse, the current time is used in its place.
     */
    private boolean eventInCalendar(Event e) {
        Date start = new Date();
        Date end = new Date();
        try {
            start = mParser.parse(e.mStartDate);
            end = mParser.parse(e.mEndDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        for (EventCalendar calEvent : mCalendarEvents) {
            if (e.mTitle.equals(calEvent.mName) && start.compareTo(calEvent.mStartDate) == 0 && end.compareTo(calEvent.mEndDate) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 42 is the calendar insert request; clearing the local calendar list and redrawing makes
        // each row ask UtilityCalendar again.
        if (requestCode == 42) {
            mCalendarEvents.clear();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same body as joinMeeting but with command 304; the answer arrives in update(), which sets
     * mCurrentlyOnline.
     */
    private void getStateMeeting(Live live) {
        MyLogs.e("getStateMeeting");
        String view = "{\"server\" : \"" + live.mServerUrl
                + "\", \"eventId\":" + live.mId
                + "}";
        ObservableTaskPlanningEvent observableTaskPlanningEvent = new ObservableTaskPlanningEvent(mContext, 304, live.mId, view);
        observableTaskPlanningEvent.addObserver(this);
    }

}
