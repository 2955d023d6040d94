/*
 * Shows forum questions in a paged RecyclerView, either full screen or inside a reader drawer,
 * with a student filter panel and a trainer mode that toggles a handled state per question. Every
 * reload, whether from a pull, a sort button, a keyword search, the spinners or the clear icon,
 * goes through retreiveForumQuestions or sendRequest, which create an ObservableTaskForum observed
 * by this fragment. update receives the raw response and hands list pages to performParsing.
 * performParsing decodes them off the main thread and then replaces or extends the adapter's list.
 * Binding a row near the end of a list of at least twenty items asks for the next page, using the
 * last item's UpdateDate as the date field. Filter state lives in string fields that are saved in
 * onSaveInstanceState, restored in onViewCreated and summarised by writeFilterContent.
 */
package com.draledex.lib.ui.forum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.forum.QuestionDetailed;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Module.Modules;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements java.util.Observer so that request tasks report back through update, where the data
 * argument is the integer flag the request was created with.
 */
public class ForumPostsListFragment extends MyAbstractFragment implements Observer {
    private static final int REQUEST_CODE = 42;
    private static final int COLOR = 2;
    private static final String CURRENT_PAGE_URL = "current_page";
    private static final String EXTRA_RESOURCE_ID = "ressource_id";
    private static final String EXTRA_RESOURCE_VERSION_ID = "ressource_version_id";
    private static final String FRAGMENT_TITLE = "Forum";
    private static final String IS_DRAWER = "isDrawer";
    public static final String IS_FORUM_FORMATEUR = "isForumFormateur";
    /**
     * Index of the display name in the name;id strings kept in the parcours, matière and module
     * filter fields, as read by writeFilterContent.
     */
    private static final int NAME = 0;
    /**
     * Bundle keys under which onSaveInstanceState stores the loaded list and every filter field;
     * onViewCreated reads them back under the same keys.
     */
    private static final String SAVE_STATE_FORUM = "forum_state";
    private static final String SAVE_STATE_SORT = "forum_state_sort";
    private static final String SAVE_STATE_TAG = "forum_state_tag";
    private static final String SAVE_STATE_CATEGORY = "forum_state_cat";
    private static final String SAVE_STATE_CERTIFIED = "forum_state_cert";
    private static final String SAVE_STATE_ACCEPTED = "forum_state_accepted";
    private static final String SAVE_STATE_FROM_FILTER = "forum_state_from_filter";
    private static final String SAVE_STATE_PARCOURS = "forum_state_from_parcours";
    private static final String SAVE_STATE_MODULE = "forum_state_from_module";
    private static final String SAVE_STATE_MATIERE = "forum_state_from_matiere";
    private static final String SAVE_STATE_KEYWORD = "forum_state_from_keyword";
    /**
     * Joins a spinner title to its database id in the filter fields. It is also the delimiter used
     * to split a question's Tags string in onBindViewHolder.
     */
    private static final String SEPARATOR = ";";
    /**
     * Paging starts when the row being bound is this many rows from the end: with 20 items that is
     * position 16, since 20 - 16 - 4 is 0.
     */
    public static final int INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK = 4;
    // View components
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mEmptyViewVisibility;
    private TextView mFilterVisisibility;
    private AdapterPost mAdapter;
    /**
     * Read from the arguments in onCreate. It selects the drawer layouts, the compact row layout,
     * and in-place fragment navigation instead of starting activities.
     */
    public boolean mIsDrawer = false;
    /**
     * Set whenever this fragment replaces itself in the activity container with a detail or
     * new-post fragment.
     */
    public Boolean mIsDetailBack = false;
    /**
     * Cleared when a parsed page has an empty Content array, which stops onBindViewHolder from
     * requesting more pages. A later non-empty page sets it again.
     */
    private boolean mIsThereMorePostToRetreive = true;
    /**
     * Set while a next page request from onBindViewHolder waits for its result.
     */
    private boolean mIsRetreivingMorePost = false;
    /**
     * True once a filter control has been used. Pull-to-refresh and paging then resend the current
     * sort, spinner codes and keyword instead of the unfiltered request.
     */
    private boolean mFromFilterAction = false;
    private String mSortByFilter = "";
    private String mCategoryFilter = "";
    private String mAcceptedFilter = "";
    private String mListTagFilter = "";
    private String mCertifiedFilter = "";
    /**
     * Each spinner choice is stored as name;id, or as empty for the index-0 placeholder. Only the
     * names are shown by writeFilterContent, while requests use codes looked up from the
     * title-to-code maps.
     */
    private String mParcoursFilter = "";
    private String mMatiereFilter = "";
    private String mModuleFilter = "";
    private String mSearchKeyWordFilter = "";
    private final String mPageSize = "";
    private String mRessourceVersionId = "";
    /**
     * Last path segment of the host's page URL, sent as PageUrl in list requests. It is filled
     * only in drawer mode and otherwise stays empty.
     */
    private String mCurrentPageurl = "";
    /**
     * The parse in progress, if any. performParsing cancels it when a newer response arrives.
     */
    private AsyncTask mParsingTask;
    /**
     * The host activity when it implements ReaderWebContentInterface, otherwise null. It supplies
     * the page URL and receives the number of loaded questions.
     */
    private ReaderWebContentInterface mListener;
    //filter
    private FloatingActionButton mFilter;
    private View mContainerFilter;
    // Item of segment button for formateur forum
    private RadioButton mFormateurForumAll;
    private RadioButton mFormateurUnhandled;
    // filter items
    private Spinner mSpinnerParcours;
    private Spinner mSpinnerMatiere;
    private Spinner mSpinnerModule;
    private ArrayAdapter<String> mSpinnerAdapterParcours;
    private ArrayAdapter<String> mSpinnerAdapterMatiere;
    private ArrayAdapter<String> mSpinnerAdapterModule;
    private RadioButton mBtnFilterRecents;
    private RadioButton mBtnFilterFavoris;
    private RadioButton mBtnFilterMines;
    private EditText mEditTextSearchWord;
    private ImageView mRemoveAllFilters;
    /**
     * Cursor over every parcours. It stays open while the view exists because initSpinnerMatiere
     * walks it again to gather matières, and onDestroyView closes it.
     */
    private Cursor mAllPArcours;
    /**
     * Parallel lists behind the spinners: entry i of a name list matches entry i of its id list,
     * and entry 0 is the placeholder with id -1 after every rebuild.
     */
    private final ArrayList<String> mParcoursList = new ArrayList<>();
    private final ArrayList<String> mParcoursIdList = new ArrayList<>();
    private final ArrayList<String> mModuleList = new ArrayList<>();
    private final ArrayList<String> mModuleIdList = new ArrayList<>();
    private final ArrayList<String> mMatiereList = new ArrayList<>();
    private final ArrayList<String> mMatiereIdList = new ArrayList<>();
    /**
     * Map a displayed title to its code for requests. When two rows share a title, the later put
     * wins, so both resolve to the last code read.
     */
    private final HashMap<String, String> mMapParcoursCodeName = new HashMap<>();
    private final HashMap<String, String> mMapMatiereCodeName = new HashMap<>();
    private final HashMap<String, String> mMapModuleCodeName = new HashMap<>();
    // forum formateur
    private boolean mSwipeActionPerformed;
    private boolean mIsForumFormateur = false;
    /**
     * Request codes that onActivityResult uses to tell a returning detail screen from a returning
     * new-thread screen.
     */
    private int CODE_RESULT_DETAIL_CHANGEMENTS = 10;
    private int CODE_RESULT_NEW_THREAD = 9;
    /**
     * Id of a question to open as soon as it appears in a loaded page. It is emptied after opening
     * so that later pages do not reopen it.
     */
    private String mQuestionId = "";
    private int mNotSentCount = 0;
    /**
     * The host page URL split on '/', filled in drawer mode only.
     */
    String[] page;

    /**
     * Packs the drawer and trainer flags, the resource version id and an optional question id to
     * open into the arguments read by onCreate.
     */
    public static ForumPostsListFragment newInstance(boolean isDrawer, String aResourceObjectId, boolean isForumFormateur, String forumId) {
        ForumPostsListFragment forumListFragmentGlobal = new ForumPostsListFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_DRAWER, isDrawer);
        args.putBoolean(IS_FORUM_FORMATEUR, isForumFormateur);
        args.putString(EXTRA_RESOURCE_VERSION_ID, aResourceObjectId);
        args.putString("forum_question_id", forumId);
        forumListFragmentGlobal.setArguments(args);
        return forumListFragmentGlobal;
    }

    @Override
    protected String getTitle() {
        // In the drawer the fragment supplies no title of its own.
        return mIsDrawer ? null : FRAGMENT_TITLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false and the ids keep their empty defaults. A missing
        // string key yields null instead.
        if (getArguments() != null) {
            mIsDrawer = getArguments().getBoolean(IS_DRAWER);
            mIsForumFormateur = getArguments().getBoolean(IS_FORUM_FORMATEUR);
            mRessourceVersionId = getArguments().getString(EXTRA_RESOURCE_VERSION_ID);
            mQuestionId = getArguments().getString("forum_question_id");
        }
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the parcours cursor opened in initSpinnerParcours. Setting it to null lets a
        // recreated view open a fresh one.
        if (null != mAllPArcours) {
            mAllPArcours.close();
            mAllPArcours = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host does not implement the interface. The
        // exception is printed and mListener stays null, which is why every use of it checks for
        // null.
        try {
            mListener = (ReaderWebContentInterface)activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageNameForAnalytics()
    {
        return getResources().getString(R.string.GA_SCREEN_FORUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Chooses between the drawer layout and the full-screen layout using the flag set in
        // onCreate.
        return inflater.inflate(mIsDrawer ? R.layout.forum_fragment_drawer : R.layout.forum_post_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In the drawer the list is tied to the host's current page. For a URL ending in
        // course/part/lesson-3, mCurrentPageurl becomes lesson-3.
        if(mIsDrawer){
            if(mListener != null) {
                page = mListener.getCurrentPageUrl().split("/");
                mCurrentPageurl = page[page.length - 1];
            }
        }

        mRecyclerView = view.findViewById(R.id.recycler_view_forum_global);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter starts with an empty list. Restored state or the first load then fills
        // mListOfQuestion.
        mAdapter = new AdapterPost(mContext, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        mFormateurUnhandled = view.findViewById(R.id.btn_filter_not_handled);
        mFormateurForumAll = view.findViewById(R.id.btn_filter_all);

        mFilterVisisibility = view.findViewById(R.id.tv_current_filter);
        mRemoveAllFilters = view.findViewById(R.id.iv_remove_all_filters);

        // On recreation the list and filter fields come from the saved bundle instead of the
        // network. writeFilterContent then redraws the filter summary from them.
        if (savedInstanceState != null) {
            mAdapter.mListOfQuestion = (ArrayList<QuestionDetailed>)savedInstanceState.getSerializable(SAVE_STATE_FORUM);
            mSortByFilter = savedInstanceState.getString(SAVE_STATE_SORT);
            mListTagFilter = savedInstanceState.getString(SAVE_STATE_TAG);
            mCategoryFilter = savedInstanceState.getString(SAVE_STATE_CATEGORY);
            mCertifiedFilter = savedInstanceState.getString(SAVE_STATE_CERTIFIED);
            mAcceptedFilter = savedInstanceState.getString(SAVE_STATE_ACCEPTED);
            mFromFilterAction = savedInstanceState.getBoolean(SAVE_STATE_FROM_FILTER);
            mParcoursFilter = savedInstanceState.getString(SAVE_STATE_PARCOURS);
            mModuleFilter = savedInstanceState.getString(SAVE_STATE_MODULE);
            mMatiereFilter = savedInstanceState.getString(SAVE_STATE_MATIERE);
            mSearchKeyWordFilter = savedInstanceState.getString(SAVE_STATE_KEYWORD);
            writeFilterContent();
        }

        mSwipeRefresh = view.findViewById(R.id.swipe_refresh_forum);
        // A pull clears the list and reloads page one. It uses the branch that matches the current
        // state: the spinner codes and filters once a filter was used, otherwise the unfiltered
        // request, or the trainer sort query.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mAdapter != null && mAdapter.mListOfQuestion != null) {
                    mAdapter.mListOfQuestion.clear();
                }

                mSwipeActionPerformed = true;
                if (mFromFilterAction) {
                    String parcourCode = "";
                    String moduleCode = "";
                    String matiereCode = "";
                    // Position 0 is the placeholder, so only a real choice is turned into a code,
                    // by looking up its title. Otherwise the code stays empty, which the server
                    // request treats as no filter on that level.
                    if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                        parcourCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                    }
                    if (0 < mSpinnerModule.getSelectedItemPosition()) {
                        moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                    }
                    if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                        matiereCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                    }
                    retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, parcourCode, moduleCode, matiereCode, mSearchKeyWordFilter);
                } else {
                    if (!mIsForumFormateur) {
                        retreiveForumQuestions("", "", "", "", "", "", "", mRessourceVersionId, mCurrentPageurl, "", "", "","");
                    } else {
                        // Trainer mode skips the JSON filter and sends only the sort chosen with
                        // the segment buttons.
                        sendRequest(133, getFormateurStringFilter());
                    }

                }

            }
        });

        mEmptyViewVisibility = view.findViewById(R.id.card_visibility_cellule_adapter_empty_list);

        // On the full screen, students get the new-post button and the filter panel. Trainers get
        // the all/unhandled segment, and the filter and new-post buttons are hidden.
        if (!mIsDrawer) {
            FloatingActionButton newPost = view.findViewById(R.id.bt_new_post);
            if (!mIsForumFormateur) {
                newPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ForumNewPostActivity.class);
                        intent.putExtra(EXTRA_RESOURCE_VERSION_ID, mRessourceVersionId);
                        // The outcome returns in onActivityResult, which reruns searchNow so that
                        // a new thread shows up under the current filters.
                        startActivityForResult(intent, CODE_RESULT_NEW_THREAD);
                    }
                });
                // Only the student full screen binds the filter panel, so the spinners exist in
                // that mode alone. This matches performParsing, which compares filters only when
                // the mode is neither trainer nor drawer.
                handleFilterElements(view);
            } else {
                // Both segment buttons clear the list and resend. getFormateurStringFilter reads
                // which button is checked to choose the sort.
                mFormateurForumAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.mListOfQuestion.clear();
                        mAdapter.notifyDataSetChanged();
                        sendRequest(133, getFormateurStringFilter());
                    }
                });
                mFormateurUnhandled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.mListOfQuestion.clear();
                        mAdapter.notifyDataSetChanged();
                        sendRequest(133, getFormateurStringFilter());
                    }
                });
                // Swaps the student segment for the trainer segment and hides the filter button.
                view.findViewById(R.id.segmented_group).setVisibility(View.GONE);
                view.findViewById(R.id.segmented_group_formateur).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bt_filter).setVisibility(View.GONE);
                newPost.setVisibility(View.GONE);
            }
        } else {
            FloatingActionButton newPostBouton = view.findViewById(R.id.newpostbutton);
            newPostBouton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsDetailBack = true;
                    // Keeps the last segment of the host's URL, as the list requests send it.
                    if (mListener != null) {
                        mCurrentPageurl = mListener.getCurrentPageUrl().substring(mListener.getCurrentPageUrl().lastIndexOf('/') + 1);
                    }
                    // Replaces this fragment in the activity container and puts the transaction on
                    // the back stack, so Back returns to the list.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_activity, ForumNewPostFragment.newInstance(mRessourceVersionId, mCurrentPageurl, true), "ForumNewPostFragment")
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        // Shows the empty view when nothing was restored. onPostExecute repeats the same check
        // after every load.
        if (0 == mAdapter.getItemCount()) {
            mEmptyViewVisibility.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewVisibility.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Only a fresh creation starts the first, unfiltered load. A restored fragment shows its
        // saved list until the next refresh.
        if (null == savedInstanceState) {
            retreiveForumQuestions("", "", "", "", "", "", "", mRessourceVersionId, mCurrentPageurl, "", "", "", "");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saves the adapter's list itself, or an empty list when no view was ever created.
        outstate.putSerializable(SAVE_STATE_FORUM, null == mAdapter ? new ArrayList<QuestionDetailed>() : mAdapter.mListOfQuestion);
        outstate.putString(SAVE_STATE_SORT, mSortByFilter);
        outstate.putString(SAVE_STATE_TAG, mListTagFilter);
        outstate.putString(SAVE_STATE_CATEGORY, mCategoryFilter);
        outstate.putString(SAVE_STATE_CERTIFIED, mCertifiedFilter);
        outstate.putString(SAVE_STATE_ACCEPTED, mAcceptedFilter);
        outstate.putBoolean(SAVE_STATE_FROM_FILTER, mFromFilterAction);
        outstate.putString(SAVE_STATE_PARCOURS, mParcoursFilter);
        outstate.putString(SAVE_STATE_MATIERE, mMatiereFilter);
        outstate.putString(SAVE_STATE_MODULE, mModuleFilter);
        outstate.putString(SAVE_STATE_KEYWORD, mSearchKeyWordFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the drawer no forum menu is added, and the host keeps its own menu.
        if (!mIsDrawer) {
            inflater.inflate(R.menu.menu_forum, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the hosting activity. Every other item returns false and is left to other
        // handlers.
        super.onOptionsItemSelected(item);
        if (android.R.id.home == item.getItemId()) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Binds the filter panel and fills its spinners. Order matters here. setSpinnerAdapter must
     * attach the adapters before the init methods notify them, and initSpinnerParcours must run
     * before initSpinnerMatiere because it opens the cursor that initSpinnerMatiere walks.
     */
    private void handleFilterElements(View view) {
        mContainerFilter = view.findViewById(R.id.container_filter);
        mSpinnerParcours = view.findViewById(R.id.forum_filter_by_parcours);
        mSpinnerMatiere = view.findViewById(R.id.forum_filter_by_matiere);
        mSpinnerModule = view.findViewById(R.id.forum_filter_by_module);
        mBtnFilterRecents = view.findViewById(R.id.btn_filter_recent);
        mBtnFilterFavoris = view.findViewById(R.id.btn_filter_fav);
        mBtnFilterMines = view.findViewById(R.id.btn_filter_my_messages);
        mEditTextSearchWord = view.findViewById(R.id.forum_search_item);
        Button btnAnnuler = view.findViewById(R.id.cancel_filtering);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilterToNone();
                hideFilterAnimation();
            }
        });
        Button btnSearchNow = view.findViewById(R.id.filter_now);
        btnSearchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNow();
            }
        });

        handleSearchKeywordBehavior();
        handleSegmentedButtonFilterBehavior();
        handleSpinnerItemSelection();
        setSpinnerAdapter();
        initSpinnerParcours();
        // Entry 0 of the id list is the placeholder -1, so this lists the matières of every
        // parcours.
        initSpinnerMatiere(mParcoursIdList.get(0));
        handleFloatingViewFilters(view);
        removeFiltersBtnAction();
    }

    /**
     * Resets the controls only and sends no request. The spinner listeners reset the stored
     * name;id fields as their selections change, and mSearchKeyWordFilter keeps its value until
     * the next search reads the emptied text field.
     */
    private void resetFilterToNone() {
        mEditTextSearchWord.setText("");
        mSpinnerParcours.setSelection(0);
        mSpinnerModule.setSelection(0);
        mSpinnerMatiere.setSelection(0);
    }

    private void handleFloatingViewFilters(View view) {
        mFilter = view.findViewById(R.id.bt_filter);
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the INVISIBLE state set at the end of hideFilterAnimation counts as closed.
                // Any other visibility is treated as open, so the panel is hidden.
                if (View.INVISIBLE != mContainerFilter.getVisibility()) {
                    hideFilterAnimation();
                } else {
                    showFilterAnimation();
                }
            }
        });

    }

    /**
     * Reads the keyword from the text field and the codes of the selected spinners, reloads page
     * one with the current sort, then closes the panel. onActivityResult also calls it after a new
     * thread has been posted.
     */
    private void searchNow() {
        mFromFilterAction = true;
        String paraCode = "";
        String moduleCode = "";
        String matierCode = "";
        mSearchKeyWordFilter = mEditTextSearchWord.getText().toString();

        if (0 < mSpinnerParcours.getSelectedItemPosition()) {
            paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
        }
        if (0 < mSpinnerModule.getSelectedItemPosition()) {
            moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
        }
        if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
            matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
        }
        retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
        hideFilterAnimation();
    }

    private void hideFilterAnimation() {
        // Slides the panel up by its own height over 500 ms and marks it INVISIBLE only at the
        // end, so a tap during the slide still finds it open. The keyboard is hidden as well.
        mContainerFilter.animate()
                .translationY(mContainerFilter.getHeight() * -1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        mContainerFilter.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);
        hideSoftKeyboard(getActivity());
    }

    private void showFilterAnimation() {
        // Puts the panel one height above its place and slides it down to 0, making it VISIBLE as
        // the slide starts. A view reuses one animator, so setting this listener replaces the hide
        // listener whose onAnimationEnd would otherwise make the panel invisible again.
        mContainerFilter.setTranslationY(mContainerFilter.getHeight() * -1);
        mContainerFilter.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mContainerFilter.setVisibility(View.VISIBLE);
                    }
                })
                .setDuration(500);
    }

    /**
     * Each sort button stores its sort key, marks the list as filtered and reloads page one with
     * the current spinner codes and keyword. The keys new, favorites and activity are the ones
     * writeFilterContent turns into labels.
     */
    private void handleSegmentedButtonFilterBehavior() {
        mBtnFilterRecents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paraCode = "";
                String moduleCode = "";
                String matierCode = "";
                if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                    paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                if (0 < mSpinnerModule.getSelectedItemPosition()) {
                    moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                    matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                mSortByFilter = "new";
                mFromFilterAction = true;
                retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
            }
        });
        mBtnFilterFavoris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortByFilter = "favorites";
                mFromFilterAction = true;
                String paraCode = "";
                String moduleCode = "";
                String matierCode = "";
                if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                    paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                if (0 < mSpinnerModule.getSelectedItemPosition()) {
                    moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                    matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
            }
        });
        mBtnFilterMines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paraCode = "";
                String moduleCode = "";
                String matierCode = "";
                mSortByFilter = "activity";
                mFromFilterAction = true;
                if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                    paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                if (0 < mSpinnerModule.getSelectedItemPosition()) {
                    moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                    matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
            }
        });
    }

    /**
     * The keyboard's search action runs the same search as searchNow and closes the panel. Other
     * editor actions return false so their default handling still happens.
     */
    private void handleSearchKeywordBehavior() {
        mEditTextSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    mSearchKeyWordFilter = mEditTextSearchWord.getText().toString();
                    mFromFilterAction = true;
                    String paraCode = "";
                    String moduleCode = "";
                    String matierCode = "";
                    if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                        paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                    }
                    if (0 < mSpinnerModule.getSelectedItemPosition()) {
                        moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                    }
                    if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                        matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                    }
                    retreiveForumQuestions("", mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
                    hideSoftKeyboard(getActivity());
                    hideFilterAnimation();
                    mFromFilterAction = true;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The spinners cascade. A parcours choice rebuilds the matières, and through
     * initSpinnerMatiere the modules, and moves both lower spinners back to their placeholder. A
     * matière choice rebuilds the modules. Each listener stores name;id, or empty for the
     * placeholder.
     */
    private void handleSpinnerItemSelection() {
        mSpinnerParcours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For position 0 the id is -1, which lists the matières of every parcours again.
                initSpinnerMatiere(mParcoursIdList.get(i));
                mSpinnerMatiere.setSelection(0);
                mSpinnerModule.setSelection(0);
                // For example, choosing a parcours titled Parcours A with database id 7 stores
                // Parcours A;7.
                mParcoursFilter = 0 == i ? "" : mParcoursList.get(i) + SEPARATOR + mParcoursIdList.get(i);
                mMatiereFilter = "";
                mModuleFilter = "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mParcoursFilter = "";
                mMatiereFilter = "";
                mModuleFilter = "";
            }
        });

        mSpinnerMatiere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An index-0 matiere lists the modules of the chosen parcours, or all modules when
                // none is chosen.
                int parcours = mSpinnerParcours.getSelectedItemPosition();
                initSpinnerModule(mMatiereIdList.get(i), 0 < parcours ? mParcoursIdList.get(parcours) : null);
                mSpinnerModule.setSelection(0);

                mMatiereFilter = 0 == i ? "" : mMatiereList.get(i) + SEPARATOR + mMatiereIdList.get(i);
                mModuleFilter = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mMatiereFilter = "";
                mModuleFilter = "";
            }
        });

        mSpinnerModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mModuleFilter = 0 == i ? "" : mModuleList.get(i) + SEPARATOR + mModuleIdList.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mModuleFilter = "";
            }
        });
    }

    /**
     * The clear icon resets every filter field and control and hides the summary. It then reloads
     * the unfiltered first page, with the sort set to new, which is also the request default.
     */
    private void removeFiltersBtnAction() {
        mRemoveAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSortByFilter = "new";
                mListTagFilter = "";
                mCategoryFilter = "";
                mCertifiedFilter = "";
                mAcceptedFilter = "";
                mFromFilterAction = false;
                mRemoveAllFilters.setVisibility(View.GONE);
                mFilterVisisibility.setText("");
                mFilterVisisibility.setVisibility(View.GONE);
                mParcoursFilter = "";
                mMatiereFilter = "";
                mModuleFilter = "";
                mSearchKeyWordFilter = "";
                mEditTextSearchWord.setText("");
                // Checks the Récents button so the controls match the sort that was just reset to
                // new.
                mBtnFilterRecents.setChecked(true);
                mSpinnerParcours.setSelection(0);
                mSpinnerMatiere.setSelection(0);
                mSpinnerModule.setSelection(0);
                retreiveForumQuestions("", "", "", "", "", "", "", mRessourceVersionId, mCurrentPageurl, "", "", "", "");
            }
        });
    }

    /**
     * The adapters wrap the same list objects that the init methods clear and refill, so after
     * each refill a notifyDataSetChanged is enough.
     */
    public void setSpinnerAdapter() {
        mSpinnerAdapterParcours = new ArrayAdapter<>(mContext, R.layout.spinner_item, mParcoursList);
        mSpinnerAdapterMatiere = new ArrayAdapter<>(mContext, R.layout.spinner_item, mMatiereList);
        mSpinnerAdapterModule = new ArrayAdapter<>(mContext, R.layout.spinner_item, mModuleList);
        mSpinnerAdapterParcours.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterParcours.setNotifyOnChange(true);
        mSpinnerParcours.setAdapter(mSpinnerAdapterParcours);

        mSpinnerAdapterMatiere.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterMatiere.setNotifyOnChange(true);
        mSpinnerMatiere.setAdapter(mSpinnerAdapterMatiere);

        mSpinnerAdapterModule.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterModule.setNotifyOnChange(true);
        mSpinnerModule.setAdapter(mSpinnerAdapterModule);
    }

    // "Par parcours"
    private void initSpinnerParcours() {
        // Rebuilds the parcours lists from the content provider, placeholder first. The spinner is
        // hidden when the provider returns at most one row, because that leaves at most one real
        // choice.
        mParcoursList.clear();
        mParcoursIdList.clear();
        mMapParcoursCodeName.clear();
        mParcoursIdList.add("-1");
        mParcoursList.add("Par parcours");
        // The cursor is kept in mAllPArcours for initSpinnerMatiere and closed in onDestroyView,
        // not here.
        mAllPArcours = getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, null, null);
        if (null != mAllPArcours) {
            if (1 >= mAllPArcours.getCount()) {
                mSpinnerParcours.setVisibility(View.GONE);
            }

            if (mAllPArcours.moveToFirst()) {
                do {
                    // Each row's _id loads its full Parcours. The title is shown and mapped to its
                    // code, and the database id goes into the parallel id list.
                    Parcours currentParcours = Parcours.ParcoursM.getParcoursFromDBId(mContext, mAllPArcours.getString(mAllPArcours.getColumnIndex("_id")));
                    mMapParcoursCodeName.put(currentParcours.mTitle, currentParcours.mCode);
                    mParcoursList.add(currentParcours.mTitle);
                    mParcoursIdList.add(currentParcours.mDbId);
                } while (mAllPArcours.moveToNext());
            }
        }
        mSpinnerAdapterParcours.notifyDataSetChanged();
    }

    // "Par matière"
    private void initSpinnerMatiere(String parcourId) {
        // A null or -1 parcours id gathers the matières of every parcours in cursor order. A real
        // id lists only that parcours's matières and also rebuilds the module spinner from them.
        mMatiereList.clear();
        mMatiereIdList.clear();
        mMapMatiereCodeName.clear();
        mMatiereIdList.add("-1");
        mMatiereList.add("Par Matière");

        if (null == parcourId || "-1".equals(parcourId)) {
            // Rewinds the shared parcours cursor, so this needs initSpinnerParcours to have run
            // first.
            if (mAllPArcours.moveToFirst()) {
                do {
                    fillMatiereLists(mAllPArcours.getString(mAllPArcours.getColumnIndex("_id")));
                } while (mAllPArcours.moveToNext());
            }
        } else {
            fillMatiereLists(parcourId);
            // With matière id -1 and a real parcours, initSpinnerModule collects the modules of
            // every id now held in mMatiereIdList.
            initSpinnerModule("-1", parcourId);
        }
        mSpinnerAdapterMatiere.notifyDataSetChanged();
    }

    private void fillMatiereLists(String parcourId) {
        // Appends to the lists rather than replacing them, since callers clear them first. The
        // matière cursor is closed after reading.
        Cursor currentMatiereCursorList = Matiere.Matieres.getCursorFromParentOrderByOrder(mContext, parcourId);
        if (currentMatiereCursorList.moveToFirst()) {
            do {
                mMapMatiereCodeName.put(currentMatiereCursorList.getString(currentMatiereCursorList.getColumnIndex("matiere_title")),
                        currentMatiereCursorList.getString(currentMatiereCursorList.getColumnIndex("matiere_code")));
                mMatiereList.add(currentMatiereCursorList.getString(currentMatiereCursorList.getColumnIndex("matiere_title")));
                mMatiereIdList.add(currentMatiereCursorList.getString(currentMatiereCursorList.getColumnIndex("_id")));
            } while (currentMatiereCursorList.moveToNext());
        }
        currentMatiereCursorList.close();
    }

    // "Par module"
    private void initSpinnerModule(String aMatiereId, String aParcoursId) {
        mModuleList.clear();
        mModuleIdList.clear();
        mMapModuleCodeName.clear();
        mModuleIdList.add("-1");
        mModuleList.add("Par module");

        // Three cases. A real matière lists its own modules. The placeholder matière with a real
        // parcours lists the modules for each id in mMatiereIdList, including the -1 at index 0.
        // Anything else lists every module from getAllModulesCursor.
        if (null == aMatiereId || "-1".equals(aMatiereId)) {
            if (null != aParcoursId && !"-1".equals(aParcoursId)) {
                for (String currentMatiereId : mMatiereIdList) {
                    fillModuleList(currentMatiereId);
                }
            } else {
                Cursor currentModuleCursorList = Modules.getAllModulesCursor(mContext);

                if (currentModuleCursorList.moveToFirst()) {
                    do {
                        mMapModuleCodeName.put(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_title")),
                                currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_code")));
                        mModuleList.add(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_title")));
                        mModuleIdList.add(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("_id")));
                    } while (currentModuleCursorList.moveToNext());
                }
                currentModuleCursorList.close();
            }
        } else {
            fillModuleList(aMatiereId);
        }

        mSpinnerAdapterModule.notifyDataSetChanged();
    }

    /**
     * Appends the modules of one matière and closes their cursor. Callers clear the lists
     * beforehand.
     */
    private void fillModuleList(String currentMatiereId) {
        Cursor currentModuleCursorList = Modules.getCursorFromParentOrderByOrder(mContext, currentMatiereId);
        if (currentModuleCursorList.moveToFirst()) {
            do {
                mMapModuleCodeName.put(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_title")),
                        currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_code")));
                mModuleList.add(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("module_title")));
                mModuleIdList.add(currentModuleCursorList.getString(currentModuleCursorList.getColumnIndex("_id")));
            } while (currentModuleCursorList.moveToNext());
        }
        currentModuleCursorList.close();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (null != getActivity() && isAdded()) {
            if (104 == (Integer) data
                    || 133 == (Integer) data) {
                String res;
                res = ((ObservableTaskForum) observable).getmResult();

                // An error body ends the loading state without touching the list. The paging flag
                // is cleared, so binding the trigger row again can retry.
                if (res.startsWith("{\"ERROR\":")) {
                    mIsRetreivingMorePost = false;
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    // The filter string that was posted is passed on so the parser can compare it
                    // with the filters the UI shows now.
                    performParsing(res, ((AbstractObservableTask) observable).getmDataToPost());
                }
            } else if (135 == (Integer) data || 136 == (Integer) data) {
                ObservableTaskForum urlTask = (ObservableTaskForum) observable;

                // Only failures act here, by restoring the question's previous state. If flag 136
                // failed, the question becomes handled (true) again; if flag 135 failed, it
                // becomes unhandled again.
                if (urlTask.getmResult().startsWith("{\"ERROR\":")) {
                        String idPost = urlTask.getmId();
                        // Revert the local handled state after a failed request
                        for (QuestionDetailed question : mAdapter.mListOfQuestion) {
                            if (question.Id.toString().equals(idPost)) {
                                question.mIsHandled = 136 == (Integer) data;
                                break;
                            }
                        }
                        Toast.makeText(mContext, R.string.hunandle_post_forum_formateur_failure  , Toast.LENGTH_LONG).show();
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cancels a running parse so that an older response is not applied over a newer one. A
     * cancelled AsyncTask does not reach onPostExecute. The new parse runs in the background and
     * applies its result on the main thread.
     */
    private void performParsing(final String res, final String data) {
        if (null != mParsingTask && AsyncTask.Status.RUNNING == mParsingTask.getStatus()) {
            mParsingTask.cancel(true);
        }

        mParsingTask = new AsyncTask() {
            // Filled in doInBackground and read in onPostExecute. mClearFirst marks a first-page
            // answer that replaces the list, and mMorePosts says whether paging should continue.
            private final ArrayList<QuestionDetailed> mParsedQuestions = new ArrayList<>();
            private boolean mParsed = false;
            private boolean mClearFirst = false;
            private boolean mMorePosts = true;

            @Override
            protected Object doInBackground(Object[] objects) {
                // Trainer pages are appended without a filter check and without clearing. The
                // callers clear the list before asking for page one.
                if (mIsForumFormateur) {
                    Gson mGson = new GsonBuilder().create();
                    JsonObject jsonObj = new JsonParser().parse(res).getAsJsonObject();
                    // An empty Content array means nothing is left to load. This then stops the
                    // paging in onBindViewHolder until a non-empty page arrives.
                    mMorePosts = 0 != jsonObj.get("Content").getAsJsonArray().size();
                    for (JsonElement j : jsonObj.get("Content").getAsJsonArray()) {
                        mParsedQuestions.add(mGson.fromJson(j, QuestionDetailed.class));
                    }
                    mParsed = true;
                } else if (mIsDrawer || !mIsDrawer && isSimilarToCurrentFilters(data)) {
                    JsonObject filterJson = new JsonParser().parse(data).getAsJsonObject();

                    // A null or empty date marks a page-one request whose result replaces the
                    // list. For example, date "" clears the list, while a date equal to the last
                    // item's UpdateDate appends.
                    mClearFirst = filterJson.get("date").isJsonNull() || "".equals(filterJson.get("date").getAsString());

                    Gson mGson = new GsonBuilder().create();
                    JsonObject jsonObj = new JsonParser().parse(res).getAsJsonObject();
                    mMorePosts = (0 != jsonObj.get("Content").getAsJsonArray().size());
                    for (JsonElement j : jsonObj.get("Content").getAsJsonArray()) {
                        mParsedQuestions.add(mGson.fromJson(j, QuestionDetailed.class));
                    }
                    mParsed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Cleared before the attachment check so that paging can resume even when the
                // result is discarded.
                mIsRetreivingMorePost = false;
                if (null == getActivity() || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                // Checks the filters again on the main thread, because the user may have changed
                // them while the parse ran.
                if (mIsForumFormateur || mIsDrawer || !mIsDrawer && isSimilarToCurrentFilters(data)) {
                    if (mParsed) {
                        if (mClearFirst) {
                            mAdapter.mListOfQuestion.clear();
                        }
                        mIsThereMorePostToRetreive = mMorePosts;
                        mAdapter.mListOfQuestion.addAll(mParsedQuestions);
                        displayUnhandledCounterTab();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefresh.setRefreshing(false);
                            if(mListener != null) {
                                // Reports the number of loaded questions to the host, which grows
                                // page by page.
                                mListener.setNumberQuestions(mAdapter.mListOfQuestion.size());
                            }

                            mAdapter.notifyDataSetChanged();
                            if (0 == mAdapter.getItemCount()) {
                                mEmptyViewVisibility.setText(getString(R.string.aucun_sujet_n_a_ete_trouve));
                                mEmptyViewVisibility.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                mEmptyViewVisibility.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // Opens the question given to newInstance once it is in the list. If
                            // the filter panel is open, the panel is only closed and mQuestionId
                            // is kept, so a later load opens the question.
                            if(mQuestionId != null && !mQuestionId.isEmpty()) {
                                for (QuestionDetailed question : mAdapter.mListOfQuestion) {
                                    if (String.valueOf(question.Id).equals(mQuestionId)) {
                                        if (mContainerFilter != null && mContainerFilter.getVisibility() == View.VISIBLE) {
                                            hideFilterAnimation();
                                        } else {
                                            mIsDetailBack = true;
                                            getFragmentManager().beginTransaction().replace(R.id.container_activity, ForumPostDetailFragment.newinstance(question.Id, true, mIsForumFormateur)).addToBackStack(null).commit();
                                            mQuestionId = "";
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        mParsingTask.execute();
    }

    /**
     * Counts the unhandled questions among those loaded and shows the count on the trainer's
     * unhandled tab as the not_handled label followed by, for example, (3). It has no effect
     * outside trainer mode.
     */
    private void displayUnhandledCounterTab() {
        if (mIsForumFormateur) {
            int unhandledCount = 0;

            for (QuestionDetailed question : mAdapter.mListOfQuestion) {
                if (!question.mIsHandled) {
                    unhandledCount++;
                }
            }

            final int finalUnHandledCounter = unhandledCount;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                            mFormateurUnhandled.setText(mContext.getString(R.string.not_handled) + " (" + finalUnHandledCounter + ")");
                }
            });
        }
    }

    /**
     * Compares only sort, parcours, matière, module and searchTerms between a sent filter and the
     * filter the UI would send now. date and the other fields are left out, so every page of the
     * same filter matches. JsonElement equality compares values.
     */
    private boolean isSimilarToCurrentFilters(String data) {
        JsonObject uiFilters = new JsonParser().parse(getCurrentFilterForRequestVerification()).getAsJsonObject();

        JsonObject filters = new JsonParser().parse(data).getAsJsonObject();

        return uiFilters.get("sort").equals(filters.get("sort")) &&
                uiFilters.get("parcours").equals(filters.get("parcours")) &&
                uiFilters.get("matiere").equals(filters.get("matiere")) &&
                uiFilters.get("module").equals(filters.get("module")) &&
                uiFilters.get("searchTerms").equals(filters.get("searchTerms"));
    }

    /**
     * Rebuilds the request JSON from the current controls and fields, with an empty date, for
     * comparison only. It applies the same defaults as a request: an empty sort becomes new, and a
     * module without a parcours takes the code of the first real parcours. The keyword goes
     * through Gson, which quotes and escapes it.
     */
    String getCurrentFilterForRequestVerification() {
        String paraCode = "";
        String moduleCode = "";
        String matierCode = "";
        if (0 < mSpinnerParcours.getSelectedItemPosition()) {
            paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
        }
        if (0 < mSpinnerModule.getSelectedItemPosition()) {
            moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
        }
        if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
            matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
        }

        if ((null == paraCode || paraCode.isEmpty()) && !moduleCode.isEmpty()) {
            paraCode = mMapParcoursCodeName.get(mParcoursList.get(1));
        }

        if (null == mSortByFilter || mSortByFilter.isEmpty()) {
            mSortByFilter = "new";
        }
        return "{\"date\" : \"" + "" + "\"," + "\"sort\" : \"" + mSortByFilter + "\","
                + "\"category\" : \"" + mCategoryFilter + "\","
                + "\"accepted\" : \"" + mAcceptedFilter + "\","
                + "\"certified\" : \"" + mCertifiedFilter + "\","
                + "\"listTag\": \"" + mListTagFilter + "\","
                + "\"pageSize\": 20,"
                + "\"PageUrl\": \"" + mCurrentPageurl + "\","
                + "\"ressourceObjectId\": \"" + mRessourceVersionId + "\","
                + "\"parcours\": \"" + paraCode + "\","
                + "\"matiere\": \"" + matierCode + "\","
                + "\"module\": \"" + moduleCode + "\","
                + "\"searchTerms\": " + new Gson().toJson(mSearchKeyWordFilter) + "}";
    }

    /**
     * Asks for the page after the last loaded question by sending that question's UpdateDate as
     * date. It uses the same filter branch as the current list. Its only caller requires at least
     * 20 items, so the list is never empty here.
     */
    private void retreiveMorePost() {
        if (mFromFilterAction) {
            String paraCode = "";
            String moduleCode = "";
            String matierCode = "";
            if (0 < mSpinnerParcours.getSelectedItemPosition()) {
                paraCode = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
            }
            if (0 < mSpinnerModule.getSelectedItemPosition()) {
                moduleCode = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
            }
            if (0 < mSpinnerMatiere.getSelectedItemPosition()) {
                matierCode = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
            }
            retreiveForumQuestions(mAdapter.getCurrentOldestPost(), mSortByFilter, mCategoryFilter, mAcceptedFilter, mCertifiedFilter, mListTagFilter, "", mRessourceVersionId, mCurrentPageurl, paraCode, moduleCode, matierCode, mSearchKeyWordFilter);
        } else {
            retreiveForumQuestions(mAdapter.getCurrentOldestPost(), "", "", "", "", "", "", mRessourceVersionId, mCurrentPageurl, "", "", "", "");
        }
    }

    /**
     * Builds and sends a list request. An empty getFrom means page one, so the list is cleared at
     * once. Missing values are filled with defaults: category 0, sort new and page size 20. Every
     * caller passes an empty pageSize, so 20 is always used.
     */
    private void retreiveForumQuestions(String getFrom, String sort, String category, String accepted, String certified, String listTag, String pageSize, String ressourceObjectId, String aPageUrl, String parcours, String module, String matiere, String searchTerms) {
        writeFilterContent();
        if (null == getFrom || getFrom.isEmpty()) {
            mAdapter.mListOfQuestion.clear();
            mAdapter.notifyDataSetChanged();
        }
        int flagType = 0;

        mSwipeRefresh.setRefreshing(true);
        String cat = null == category || category.isEmpty() ? "0" : category;
        String sort_by = null == sort || sort.isEmpty() ? "new" : sort;
        // An empty pageSize becomes 20, the same threshold onBindViewHolder uses to decide that a
        // full page has arrived.
        String size = null == pageSize || pageSize.isEmpty() ? "20" : pageSize;
        String gotoResource = null == ressourceObjectId ? "" : ressourceObjectId;
        String stag = null == listTag ? "" : listTag;

        // A null page URL also resets the stored one, so later paging sends an empty PageUrl.
        if (null == aPageUrl) {
            mCurrentPageurl = "";
            aPageUrl = "";
        }

        // The literal text null for accepted or certified is sent as empty. When a module is
        // chosen without a parcours, the parcours field takes the code of list entry 1, the first
        // real parcours. The keyword is serialised by Gson so that quotes in it are escaped.
        String messageFilter = "{\"date\" : \"" + getFrom + "\","
                + "\"sort\" : \"" + sort_by + "\","
                + "\"category\" : \"" + cat + "\","
                + "\"accepted\" : \"" + (null == accepted || "null".equals(accepted) ? "" : accepted) + "\","
                + "\"certified\" : \"" + (null == certified || "null".equals(certified) ? "" : certified) + "\","
                + "\"listTag\": \"" + stag + "\","
                + "\"pageSize\": " + size + ","
                + "\"PageUrl\": \"" + aPageUrl + "\","
                + "\"ressourceObjectId\": \"" + gotoResource + "\","
                + "\"parcours\": \"" + ((null != module && !module.isEmpty() && (null == parcours || parcours.isEmpty())) ? mMapParcoursCodeName.get(mParcoursList.get(1)) : parcours) + "\","
                + "\"matiere\": \"" + matiere + "\","
                + "\"module\": \"" + module + "\","
                + "\"searchTerms\": " + new Gson().toJson(searchTerms) + "}";

        // Trainer mode discards the JSON and sends the sort query with a start value. For page one
        // with the unhandled tab this is sort=unhandled&start=.
        if (mIsForumFormateur) {
            flagType = 133;
            messageFilter = getFormateurStringFilter() + "&start=" + getFrom;
        } else {
            flagType = 104;
        }

        sendRequest(flagType, messageFilter);
    }

    /**
     * Only the All segment gives sort=new; any other state sends sort=unhandled.
     */
    public String getFormateurStringFilter() {
        return mFormateurForumAll.isChecked() ? "sort=new" : "sort=unhandled";
    }

    /**
     * Shows the refresh spinner and creates the request task with this fragment as its observer.
     * The outcome comes back in update, with flagType as its data.
     */
    private void sendRequest(int flagType, String messageFilter) {
        mSwipeRefresh.setRefreshing(true);
        ObservableTaskForum requestForum = new ObservableTaskForum(mContext, flagType, messageFilter, null, null);
        requestForum.addObserver(ForumPostsListFragment.this);
    }

    /**
     * Builds the summary sort | parcours | matière | module | keyword from the stored fields,
     * using only the name part before the separator. An unknown or empty sort key keeps the
     * Récents label.
     */
    private void writeFilterContent() {
        String voydetout = "Récents";
        StringBuilder str = new StringBuilder();

        switch (mSortByFilter) {
            case "new":
                voydetout = "Récents";
                break;
            case "activity":
                voydetout = "Mes Messages";
                break;
            case "favorites":
                voydetout = "Mes Favoris";
                break;
            case "popular":
                voydetout = "Populaire";
                break;
        }
        str.append(voydetout).append(" | ");

        if (null != mParcoursFilter && !mParcoursFilter.isEmpty()) {
            str.append(mParcoursFilter.split(SEPARATOR)[NAME]).append(" | ");
        }

        if (null != mMatiereFilter && !mMatiereFilter.isEmpty()) {
            str.append(mMatiereFilter.split(SEPARATOR)[NAME]).append(" | ");
        }

        if (null != mModuleFilter && !mModuleFilter.isEmpty()) {
            str.append(mModuleFilter.split(SEPARATOR)[NAME]).append(" | ");
        }

        if (null != mSearchKeyWordFilter && !mSearchKeyWordFilter.isEmpty()) {
            str.append(mSearchKeyWordFilter).append(" | ");
        }

        if (null != mFilterVisisibility) {
            // The bare default Récents | hides the summary and the clear icon. Otherwise the
            // trailing separator is trimmed: Mes Favoris | Parcours A | becomes Mes Favoris |
            // Parcours A.
            if (!str.toString().equals("Récents | ")) {
                String setString = str.toString();
                if (setString.endsWith("> ") || setString.endsWith("| ")) {
                    setString = setString.substring(0, setString.length() - 2);
                }
                mFilterVisisibility.setText(setString);
                mFilterVisisibility.setVisibility(View.VISIBLE);
                mRemoveAllFilters.setVisibility(View.VISIBLE);
            } else {
                mFilterVisisibility.setVisibility(View.GONE);
                mRemoveAllFilters.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen returns the question it showed. Every list entry with the same id takes
        // its score, view count, answer count and handled state.
        if(requestCode == CODE_RESULT_DETAIL_CHANGEMENTS && data != null) {
            QuestionDetailed questionDetailed = (QuestionDetailed)data.getExtras().getSerializable("questionDetailed");
            if (null != mAdapter) {
                for (int i= 0; i < mAdapter.mListOfQuestion.size(); i++) {
                    if(mAdapter.mListOfQuestion.get(i).Id.equals(questionDetailed.Id)) {

                        mAdapter.mListOfQuestion.get(i).Score = questionDetailed.Score;
                        mAdapter.mListOfQuestion.get(i).ViewCount = questionDetailed.ViewCount;
                        mAdapter.mListOfQuestion.get(i).AnswersCount = questionDetailed.AnswersCount;
                        mAdapter.mListOfQuestion.get(i).mIsHandled = questionDetailed.mIsHandled;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == CODE_RESULT_NEW_THREAD) {
            searchNow();
        }
    }

    /**
     * Row adapter over mListOfQuestion. The fragment reads, clears and extends that list directly
     * and then notifies the adapter.
     */
    protected class AdapterPost extends RecyclerView.Adapter<AdapterPost.PostHolder> {
        /**
         * Resolved when the adapter is created in onViewCreated, while the fragment is attached to
         * its activity.
         */
        private final Context mContext = ForumPostsListFragment.this.getActivity();
        private final LayoutInflater mLayoutInflater;
        ArrayList<QuestionDetailed> mListOfQuestion = new ArrayList<>();

        /**
         * UpdateDate of the last item, sent as date for the next page. It requires a non-empty
         * list.
         */
        public String getCurrentOldestPost() {
            return mListOfQuestion.get(mListOfQuestion.size() - 1).UpdateDate;
        }

        public class PostHolder extends RecyclerView.ViewHolder {
            final View mClicableThread;
            final TextView mTags;
            final TextView mTitleThread;
            final TextView mCounterView;
            final TextView mContentPost;
            final TextView mDateCreation;
            final TextView mNameAuthor;
            final TextView mCounterVotes;
            final TextView mCounterAnswer;
            final TextView mCategory;
            final ImageView mFavIcon;
            final ImageView mValidated;
            final ImageView mCertified;
            final View mContainer;
            final Switch mHandled;
            /**
             * Question id captured at bind time. The click listeners read it to open the right
             * question after the holder has been recycled.
             */
            int mId;

            public PostHolder(View itemView) {
                super(itemView);
                mClicableThread = itemView;
                mTags = itemView.findViewById(R.id.tv_activity_forum_tag);
                mTitleThread = itemView.findViewById(R.id.tv_cell_adapter_forum_question_title);
                mCounterView = itemView.findViewById(R.id.tv_cell_adapter_forum_question_view_counter);
                mContentPost = itemView.findViewById(R.id.tv_cell_adapter_forum_question_content);
                mDateCreation = itemView.findViewById(R.id.tv_cell_adapter_forum_question_date);
                mNameAuthor = itemView.findViewById(R.id.tv_cell_adapter_forum_question_author);
                mCounterVotes = itemView.findViewById(R.id.tv_cell_adapter_forum_question_score);
                mCounterAnswer = itemView.findViewById(R.id.tv_cell_adapter_forum_question_counter_answer);
                mCategory = itemView.findViewById(R.id.tv_cell_adapter_forum_category);

                mFavIcon = itemView.findViewById(R.id.iv_forum_fav);
                mValidated = itemView.findViewById(R.id.iv_forum_validated);
                mCertified = itemView.findViewById(R.id.iv_forum_cetified);
                mContainer = itemView.findViewById(R.id.container);
                mHandled = itemView.findViewById(R.id.toggle_handled);
            }
        }

        public AdapterPost(Context context, ArrayList<QuestionDetailed> listOfQuestion) {
            mListOfQuestion = listOfQuestion;
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Drawer rows use a compact layout, and onBindViewHolder skips tags, body and view count
         * for them.
         */
        @Override
        public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PostHolder postHolder;
            if (!mIsDrawer) {
                View view = mLayoutInflater.inflate(R.layout.cellule_adapter_forum_post, parent, false);
                postHolder = new PostHolder(view);
            } else {
                View view = mLayoutInflater.inflate(R.layout.cellule_adapter_reader_forum_post, parent, false);
                postHolder = new PostHolder(view);
            }
            return postHolder;
        }

        @Override
        public void onBindViewHolder(final PostHolder holder, int position) {
            // Guards the get below when the list has just been cleared before a reload.
            if (!mListOfQuestion.isEmpty()) {
                final QuestionDetailed currentQuestion = mListOfQuestion.get(position);
                holder.mId = currentQuestion.Id;

                if (!mIsDrawer) {
                    // Tags arrive as one ;-joined string and are shown in lowercase, joined by >.
                    // For example, Java;Android becomes java > android with a trailing space,
                    // since only the final > is cut.
                    if (null != mListOfQuestion.get(position).Tags && !mListOfQuestion.get(position).Tags.isEmpty()) {
                        String[] tags = mListOfQuestion.get(position).Tags.split(SEPARATOR);
                        StringBuilder str = new StringBuilder();
                        for (String tag : tags) {
                            str.append(tag).append(" > ");
                        }

                        holder.mTags.setText(str.substring(0, str.length() - 2).toLowerCase());
                    }
                    // Every line break in the body becomes ". " so the preview stays on one line:
                    // a CRLF between Hi and there gives Hi. there.
                    holder.mContentPost.setText(currentQuestion.Body.replaceAll("\\r?\\n|\\r", ". "));
                    holder.mCounterView.setText(String.valueOf(currentQuestion.ViewCount));
                }
                holder.mCounterVotes.setText(String.valueOf(currentQuestion.Score));
                holder.mTitleThread.setText(currentQuestion.Title);
                // The server's ISO creation date is turned into a timestamp string, parsed as a
                // long and formatted for display.
                holder.mDateCreation.setText(UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(currentQuestion.CreationDate, mContext)), mContext));
                holder.mCounterAnswer.setText(String.valueOf(currentQuestion.AnswersCount));

                holder.mCategory.setText(currentQuestion.category.code);
                ArrayList<String> listOfCategory = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_forum_category)));
                setCategoryColor(holder, currentQuestion);
                holder.mNameAuthor.setText(currentQuestion.OwnerUser.pseudo);
                // Internal authors get the secondary colour and a {fa-star} marker after their
                // pseudo. All other authors are shown in blue with their plain pseudo.
                if (currentQuestion.OwnerUser.isInterne) {
                    holder.mNameAuthor.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                    String strStudi = currentQuestion.OwnerUser.pseudo + "  {fa-star} ";
                    holder.mNameAuthor.setText(strStudi);

                } else {
                    holder.mNameAuthor.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    holder.mNameAuthor.setText(currentQuestion.OwnerUser.pseudo);
                }
                // The full screen opens the detail activity for a result, so onActivityResult can
                // refresh counts. The drawer replaces this fragment in place. In both cases an
                // open filter panel takes the tap and only closes.
                if (!mIsDrawer) {
                    holder.mClicableThread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContainerFilter != null && mContainerFilter.getVisibility() == View.VISIBLE) {
                                hideFilterAnimation();
                            } else {
                                Intent intent = new Intent(getActivity(), ForumPostDetailActivity.class);
                                intent.putExtra("id_question", holder.mId);
                                intent.putExtra(IS_FORUM_FORMATEUR, mIsForumFormateur);
                                startActivityForResult(intent, CODE_RESULT_DETAIL_CHANGEMENTS);
                            }
                        }
                    });
                } else {
                    holder.mClicableThread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContainerFilter != null && mContainerFilter.getVisibility() == View.VISIBLE) {
                                hideFilterAnimation();
                            } else {
                                mIsDetailBack = true;
                                getFragmentManager().beginTransaction().replace(R.id.container_activity,
                                        ForumPostDetailFragment.newinstance(holder.mId, true, mIsForumFormateur)).addToBackStack(null).commit();
                            }
                        }
                    });
                }

                if (mIsForumFormateur) {
                    setHandledAction(holder, currentQuestion.mIsHandled, currentQuestion.Id.toString(), currentQuestion);
                }

                // A null IsCertified or IsFavorited counts as false. A null AcceptedAnswerId hides
                // the validated icon.
                holder.mCertified.setVisibility(null != currentQuestion.IsCertified && currentQuestion.IsCertified ? View.VISIBLE : View.GONE);
                holder.mFavIcon.setVisibility(null != currentQuestion.IsFavorited && currentQuestion.IsFavorited ? View.VISIBLE : View.GONE);
                holder.mValidated.setVisibility(null == currentQuestion.AcceptedAnswerId ? View.GONE : View.VISIBLE);

                // Fires only when binding the row exactly four from the end, while the list holds
                // at least 20 items, the last page was not empty and no page request is pending.
                // With 20 items it fires at position 16, and once 40 are loaded, at position 36.
                if (0 == (getItemCount() - position) - INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK && 20 <= getItemCount() && mIsThereMorePostToRetreive && !mIsRetreivingMorePost) {
                    mIsRetreivingMorePost = true;
                    retreiveMorePost();
                }
            }
        }

        /**
         * The listener is removed before setChecked so that restoring a recycled row's state sends
         * no request. Only a user toggle reaches the server.
         */
        private void setHandledAction(final PostHolder holder, final boolean currentQuestionHandled, final String questionId, final QuestionDetailed question) {
            holder.mHandled.setVisibility(View.VISIBLE);
            final CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A request is sent only while the switch and its ancestors are visible.
                    if (holder.mHandled.isShown()) {
                        if (isChecked) {
                            // The question's state is changed before the server answers, and
                            // update restores it if the request fails.
                            new ObservableTaskForum(mContext, 135, "", questionId, null).addObserver(ForumPostsListFragment.this);
                            holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                            question.mIsHandled = true;
                        } else {
                            question.mIsHandled = false;
                            new ObservableTaskForum(mContext, 136, "", questionId, null).addObserver(ForumPostsListFragment.this);
                            holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.unhandled_post_forum_formateur));
                        }
                    }
                    // The tab counter is recomputed after every change, including changes that
                    // sent no request.
                    displayUnhandledCounterTab();
                }
            };

            if (!currentQuestionHandled) {
                holder.mHandled.setOnCheckedChangeListener(null);
                holder.mHandled.setChecked(false);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.unhandled_post_forum_formateur));
                holder.mHandled.setOnCheckedChangeListener(checked);
            } else {
                holder.mHandled.setOnCheckedChangeListener(null);
                holder.mHandled.setChecked(true);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.mHandled.setOnCheckedChangeListener(checked);
            }
        }

        private void setCategoryColor(PostHolder holder, QuestionDetailed currentQuestion) {
            // Only these category ids set a fixed background; any other id leaves the label's
            // background unchanged.
            switch (currentQuestion.category.id) {
                case 4:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ffe57300"));
                    break;
                case 6:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ff9b9a88"));
                    break;
                case 8:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ff7a2218"));
                    break;
                case 19:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ff1F6787"));
                    break;
                case 20:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ff329599"));
                    break;
                case 21:
                    holder.mCategory.setBackgroundColor(Color.parseColor("#ffb0cdff"));
                    break;
            }
        }

        /**
         * Returns the question id as the row's item id.
         */
        @Override
        public long getItemId(int position) {
            return mListOfQuestion.get(position).Id;
        }

        @Override
        public int getItemCount() {
            return mListOfQuestion.size();
        }

        /**
         * Linear search for a question id given as a decimal string. It returns null when no item
         * matches, and Integer.valueOf throws NumberFormatException for non-numeric input.
         */
        public Integer getPosition(String item) {
            for (int i = 0; i < mListOfQuestion.size(); i++) {
                if (Objects.equals(mListOfQuestion.get(i).Id, Integer.valueOf(item))) {
                    return i;
                }
            }
            return null;
        }
    }

    /**
     * Hooks of MyAbstractFragment that this fragment leaves empty.
     */
    @Override
    public void getAllViews(View view) {

    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    /**
     * Returns this same fragment instance.
     */
    ForumPostsListFragment getInstance() {
        return this;
    }

    /**
     * Hides the soft keyboard for the focused view. When the activity has no focused view or no
     * input manager, it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager && null != activity.getCurrentFocus()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
