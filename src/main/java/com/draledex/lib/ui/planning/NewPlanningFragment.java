/*
 * Shows the modules in a RecyclerView, either split by date into finished, ongoing and upcoming
 * groups or grouped under one header per matiere, switched by two radio buttons. Two cursor
 * loaders fetch the modules in two sort orders, and onLoadFinished keeps both cursors, so
 * switching modes rebuilds the list without a new query. setSectionAdapter builds the header
 * sections from the given cursor and the item list from the stored cursor of the current mode. It
 * then wraps a PlanningAdapter in a SimpleSectionedRecyclerViewAdapter, which interleaves the
 * headers by shifting item positions. Every step reads mFilterByDate, so the flag and the stored
 * cursor must be set before the adapter is rebuilt.
 */
package com.draledex.lib.ui.planning;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.evaluation.Evaluation;
import com.draledex.lib.data.provider.Matiere.Matieres;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Module.Modules;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.ui.planning.NewPlanningFragment.SimpleSectionedRecyclerViewAdapter.Section;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Displays the planning of the modules, grouped either by date or by matiere.
 */
public class NewPlanningFragment extends MyAbstractFragment implements Observer, LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Key under which the selected mode is saved in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String BUNDLE_ARG_FILTER_BY_DATE_STATE = "BUNDLE_ARG_FILTER_BY_DATE_STATE";
    /**
     * Loader ids: onCreateLoader picks the sort order by id and onLoadFinished picks the cursor
     * field by id, so the two values must differ.
     */
    private static final int    LOADER_MODULE_BY_DATE           = 9;
    private static final int    LOADER_MODULE_BY_MATIERE        = 10;

    private final boolean mIntegrateEvaluation           = false;

    /**
     * True for the date view and false for the matiere view. getSortedListEvalAndModules and
     * setHeaderSection both branch on it, so it must change before setSectionAdapter runs.
     */
    private boolean        mFilterByDate                 = true;
    /**
     * Latest cursors delivered by the loaders. Each stays null until its first load, which yields
     * an empty item list.
     */
    private Cursor mCursorByDate;
    private Cursor mCursorByMatiere;
    /**
     * Item position the date view scrolls to after a rebuild. It is only recomputed in date mode.
     */
    private int            mPositionPresent;
    private RecyclerView   mRecycler;

    public NewPlanningFragment(){} // required

    public static NewPlanningFragment newInstance() {
        return new NewPlanningFragment();
    }


    /**
     * ** Override ** *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.planning_fragment_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.rv_planning_fragment);
        RadioButton radioButtonDate = view.findViewById(R.id.btn_filter_date);
        RadioButton radioButtonMatiere = view.findViewById(R.id.btn_filter_matiere);

        // State is restored only when recreating. Otherwise mFilterByDate stays true and the radio
        // buttons keep the checked state the layout gives them.
        if(savedInstanceState != null){
            mFilterByDate = savedInstanceState.getBoolean(BUNDLE_ARG_FILTER_BY_DATE_STATE, true);
            radioButtonDate.setChecked(mFilterByDate);
            radioButtonMatiere.setChecked(!mFilterByDate);
        }

        // recyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()){
            // Overrides programmatic smooth scrolling so that
            // smoothScrollToPosition(mPositionPresent) uses the custom scroller below.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    private static final float SPEED = 10f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel as 10 divided by the screen density. At
                        // 480 dpi that is about 0.021 ms per pixel, faster than the library's
                        // default of 25 divided by the density.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
                        // This is called while the target row is not laid out yet. Jumping
                        // straight to it replaces the step-by-step approach, so a far target is
                        // reached at once.
                        action.jumpTo(position);
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecycler.setLayoutManager(linearLayoutManager);
        // Keeps the RecyclerView out of nested scrolling with any scrolling parent.
        mRecycler.setNestedScrollingEnabled(false);

        // Both loaders start together, so each cursor is already stored when the user switches
        // modes. Each result arrives in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(LOADER_MODULE_BY_DATE, null, this);
        LoaderManager.getInstance(this).initLoader(LOADER_MODULE_BY_MATIERE, null, this);

        radioButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the rebuild when the date view is already shown. The flag is set
                // before setSectionAdapter because the item list reads it.
                if(!mFilterByDate){
                    mFilterByDate = true;
                    setSectionAdapter(mCursorByDate);
                    // Posting defers the scroll until the new adapter has been laid out.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecycler.smoothScrollToPosition(mPositionPresent);
                        }
                    });
                }
            }
        });
        radioButtonMatiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFilterByDate){
                    mFilterByDate = false;
                    // The matiere view has no scroll-to-position step, so it opens at the top of
                    // the new adapter.
                    setSectionAdapter(mCursorByMatiere);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current mode so that onViewCreated can restore both the flag and the radio
        // buttons.
        outState.putBoolean(BUNDLE_ARG_FILTER_BY_DATE_STATE, mFilterByDate);
    }


    /**
     * Empty implementations of the base class hooks and of loader reset.
     */
    @Override public void getAllViews(View v) { return; }
    @Override protected void isConnected() { return; }
    @Override protected void notConnected() { return; }
    @Override public void onLoaderReset(Loader<Cursor> loader) { return; }

    @Override
    protected String getTitle() {
        return "Planning";
    }

    @Override
    protected String getPageNameForAnalytics() {
        // Screen name comes from a string resource, so getResources needs the fragment attached.
        return getResources().getString(R.string.GA_SCREEN_PLANNING);
    }

    /**
     * ** Utils - Init ** *
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both loaders use the same provider call with no selection; only the sort order differs.
        // Here newest start date comes first, then newest end date.
        if(LOADER_MODULE_BY_DATE == id){
            return Modules.getModuleCursorLoaderFromParent(getActivity(), null, null, null, null, "module_begining_date DESC, module_ending_date DESC");
        }else if(LOADER_MODULE_BY_MATIERE == id){
            // Rows are grouped by matiere id, then by newest start date, then by module order.
            // Both list builders re-sort these rows anyway.
            return Modules.getModuleCursorLoaderFromParent(getActivity(), null, null, null, null, "module_matiere_id ASC, module_begining_date DESC,module_order ASC");
        }
        // Any other id yields no loader.
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // does nothing
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is stored whatever the mode is, so a later switch can use it. The adapter is
        // rebuilt only when this cursor's mode is the one on screen.
        if(LOADER_MODULE_BY_DATE == loader.getId()){
            mCursorByDate = data;
            if(mFilterByDate){
                setSectionAdapter(data);
                mRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecycler.smoothScrollToPosition(mPositionPresent);
                    }
                });
            }
        }else if(LOADER_MODULE_BY_MATIERE == loader.getId()){
            // Same pattern for the matiere cursor, with no scroll afterwards.
            mCursorByMatiere = data;
            if(!mFilterByDate){
                setSectionAdapter(data);
            }
        }

    }

    public void setSectionAdapter(Cursor cursor){
        // Headers come from the passed cursor, but items come from getSortedListEvalAndModules,
        // which reads mCursorByDate or mCursorByMatiere according to mFilterByDate. Callers pass
        // the stored cursor of the current mode, so header positions and items come from the same
        // rows.
        List<Section> sections = setHeaderSection(cursor);
        PlanningAdapter mBaseAdapter = new PlanningAdapter(getSortedListEvalAndModules());
        // The array is sized to the list so that toArray fills it instead of allocating another.
        Section[] dummy = new Section[sections.size()];
        // Each call builds a fresh pair of adapters that replaces the previous one. The section
        // layout and its title view id are handed to the sectioned adapter for header rows.
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.cellule_adapter_evaluation_section_separator, R.id.section_title, mBaseAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        mRecycler.setAdapter(mSectionedAdapter);
    }

    /**
     * Returns the base-adapter items in display order, finished then ongoing then upcoming in date
     * mode, or matiere order otherwise. The indexes must match the Section positions from
     * setHeaderSection.
     */
    public List<DataObject> getSortedListEvalAndModules(){
        List<DataObject> listBegin = new ArrayList<>();
        List<DataObject> listEnd = new ArrayList<>();
        List<DataObject> listOngoing = new ArrayList<>();
        // One timestamp for the whole pass, so every module is classified against the same instant
        // as the others.
        long now = System.currentTimeMillis();
        if(mFilterByDate){
            // A null, empty or closed cursor leaves all three lists empty. The loop also leaves
            // the shared cursor on its last row.
            if(mCursorByDate != null && 0 < mCursorByDate.getCount() && !mCursorByDate.isClosed()){
                mCursorByDate.moveToFirst();
                do{
                    // Upcoming means a nonzero start after now. Ongoing means now strictly between
                    // start and end, or a zero start. Anything else is finished, including start
                    // equal to now. With now=1000: start 1500 is upcoming; start 500, end 2000 is
                    // ongoing; start 500, end 800 is finished. Dates are read as strings and
                    // parsed, so a null or non-numeric value throws NumberFormatException.
                    if(0 != Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date"))) && now < Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))){
                        listBegin.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }else if((now < Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_ending_date"))) && now > Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))) || 0 == Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))){
                        listOngoing.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }else{
                        listEnd.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }
                }while(mCursorByDate.moveToNext());
            }

            // Derived from the finished count: 3 finished modules give position 8.
            mPositionPresent = listEnd.size()+5;

            // Upcoming modules are sorted by start date, newest first. A tie is broken by module
            // order ascending, and each tied comparison loads both modules by id from the
            // provider.
            Collections.sort(listBegin, new Comparator<DataObject>() {
                @Override
                public int compare(DataObject lhs, DataObject rhs) {
                    if(lhs.mDateBegin == rhs.mDateBegin){
                        return Integer.valueOf(Modules.getModuleFromId(mContext, lhs.mId).mOrder).compareTo(Modules.getModuleFromId(mContext, rhs.mId).mOrder);
                    }else{
                        return Long.valueOf(rhs.mDateBegin).compareTo(lhs.mDateBegin);
                    }
                }
            });

            // Ongoing modules are sorted by end date ascending, so the one ending soonest comes
            // first.
            Collections.sort(listOngoing, new Comparator<DataObject>() {
                @Override
                public int compare(DataObject lhs, DataObject rhs) {
                    return Long.valueOf(lhs.mDateEnd).compareTo(rhs.mDateEnd);
                }
            });

            // Finished modules use the same newest-start-first ordering, with module order as the
            // tie-breaker.
            Collections.sort(listEnd, new Comparator<DataObject>() {
                @Override
                public int compare(DataObject lhs, DataObject rhs) {
                    if(lhs.mDateBegin == rhs.mDateBegin){
                        return Integer.valueOf(Modules.getModuleFromId(mContext, lhs.mId).mOrder).compareTo(Modules.getModuleFromId(mContext, rhs.mId).mOrder);
                    }else{
                        return Long.valueOf(rhs.mDateBegin).compareTo(lhs.mDateBegin);
                    }
                }
            });
        }else{
            // Maps matiere id to its display order. A matiere missing from the map gets null here.
            HashMap<String, Integer> mapOrderMatiere = Matieres.getMapIdOrder(mContext);
            List<Module> mListModule = new ArrayList<>();
            // Calling moveToFirst inside the condition skips the loop when the cursor cannot be
            // positioned.
            if(mCursorByMatiere != null && 0 < mCursorByMatiere.getCount() && mCursorByMatiere.moveToFirst()){
                do{
                    Module module = Modules.getModuleFromCursor(mCursorByMatiere);
                    mListModule.add(module);
                }while(mCursorByMatiere.moveToNext());
            }

            // Must order modules exactly as the comparator in setHeaderSection does, or the
            // headers would land between the wrong rows. Within one matiere, modules follow mOrder
            // ascending.
            Collections.sort(mListModule, new Comparator<Module>() {
                @Override
                public int compare(Module lhs, Module rhs) {
                    if(lhs.mMatiereId.equals(rhs.mMatiereId)){
                        return Integer.compare(lhs.mOrder, rhs.mOrder);
                    }
                    else{
                        Integer l = mapOrderMatiere.get(lhs.mMatiereId);
                        Integer r = mapOrderMatiere.get(rhs.mMatiereId);
                        // matieres without an order come first, as in the section headers
                        if (l == null || r == null) {
                            return l == null ? (r == null ? 0 : -1) : 1;
                        }
                        return l.compareTo(r);
                    }
                }
            });

            // In matiere mode every module goes into listBegin. listEnd and listOngoing stay
            // empty, so the returned list is exactly this sorted order.
            for(Module module: mListModule){
                listBegin.add(new ModuleDataObject(module));
            }
        }
        // finished modules first, then ongoing ones, then upcoming ones
        List<DataObject> list = listEnd;
        list.addAll(listOngoing);
        list.addAll(listBegin);
        return list;
    }

    /**
     * Returns headers keyed by base-adapter position. In date mode it counts finished and ongoing
     * modules with the same tests as getSortedListEvalAndModules: 2 finished and 3 ongoing give
     * headers at 0, 2 and 5, the first one plural.
     */
    public List<Section> setHeaderSection(Cursor cursor){
        List<Section> sections = new ArrayList<>();
        int devraitEtreTermine = 0;int enCour = 0;
        // A null or closed cursor returns an empty list, so the list shows no headers.
        if(null != cursor && !cursor.isClosed()){
            long now = System.currentTimeMillis();
            if(mFilterByDate){
                // An empty cursor in date mode adds no headers at all.
                if(0 < cursor.getCount()){
                    cursor.moveToFirst();
                    do{
                        // upcoming modules are not counted
                        if(0 == Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date"))) || now >= Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date")))){
                            if((now > Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date"))) && now < Long.valueOf(cursor.getString(cursor.getColumnIndex("module_ending_date")))) || 0 == Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date")))){
                                ++enCour;
                            }else{
                                devraitEtreTermine++;
                            }
                        }
                    }while(cursor.moveToNext());
                    // The title is plural only for more than one finished module. With zero
                    // finished, this header and "En cours" both sit at position 0 with nothing
                    // between them.
                    sections.add(new Section(0, 1 < devraitEtreTermine ? "Devraient être terminés" : "Devrait être terminé"));
                    sections.add(new Section(devraitEtreTermine, "En cours"));
                    // The upcoming header follows all finished and ongoing items. With none
                    // upcoming it sits after the last item.
                    sections.add(new Section(devraitEtreTermine + enCour, "À venir"));
                }
            }else{
                HashMap<String, Integer> mapOrderMatiere = Matieres.getMapIdOrder(mContext);
                List<Module> mListModule = new ArrayList<>();
                int i = 0;
                // Modules are read into memory so they can be sorted the same way as the item
                // list.
                if(0 < cursor.getCount() && cursor.moveToFirst()){
                    do{
                        Module module = Modules.getModuleFromCursor(cursor);
                        mListModule.add(module);
                    }while(cursor.moveToNext());
                }
                // The same ordering as in getSortedListEvalAndModules: matieres missing from the
                // order map sort first, and modules inside a matiere follow mOrder.
                Collections.sort(mListModule, new Comparator<Module>() {
                    @Override public int compare(Module lhs, Module rhs) {
                        if (lhs.mMatiereId.equals(rhs.mMatiereId)) {
                            return Integer.compare(lhs.mOrder, rhs.mOrder);
                        } else {
                            Integer l = mapOrderMatiere.get(lhs.mMatiereId);
                            Integer r = mapOrderMatiere.get(rhs.mMatiereId);
                            if (l != null && r != null) {
                                return Integer.compare(l, r);
                            } else if (l == null && r != null) {
                                return -1;
                            } else if (r == null && l != null) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
                // The empty string stands for "no matiere yet", so the first module always opens a
                // section.
                String lastMatiereId = "";
                for(Module module: mListModule){
                    // A header is added whenever the matiere id differs from the previous
                    // module's. Ids A, A, B give headers at 0 and 2, each titled with that
                    // module's matiere name.
                    if(lastMatiereId.isEmpty() || !lastMatiereId.equals(module.mMatiereId)){
                        sections.add(new Section(i, module.mMatiereName));
                        lastMatiereId = module.mMatiereId;
                    }
                    // i counts every module, so it is always the base-adapter position of the next
                    // one.
                    i++;
                }
            }
        }
        return sections;
    }


    /**
     * ** Holder and Adapter ** *
     */
    private static class ModuleDataObject extends DataObject {

        public String mMatiereTitle;
        public int    mNbrTheme;
        protected String mDbId;
        public long mLowestThemeAvailabilityDate;
        public int    mResourceCount;

        public ModuleDataObject(Module module) {
            super();
            mDbId = module.mDbId;
            this.mId = module.mId;
            this.mTitle = module.mTitle;
            this.mDateBegin = module.mBeginingDate;
            this.mDateEnd = module.mEndingDate;

            this.mMatiereTitle = module.mMatiereName;
            this.mNbrTheme = module.mNumberOfThemes;
            this.mProgress = module.mProgress;
            this.mLowestThemeAvailabilityDate = module.mLowestThemeAvailabilityDate;
            this.mResourceCount = module.mResourceCount;
        }
    }

    /**
     * Builds a row from an evaluation. Its dates come from the start and end strings, falling back
     * to the module date, converted to timestamps and parsed as long. A missing mark gives
     * progress 0.
     */
    private static class EvalDataObject extends DataObject {

        public EvalDataObject(Evaluation eval, Context contextLocal) {
            super();
            mId = String.valueOf(eval.mEvaluationId);
            mTitle = eval.mTitle;
            mDateBegin = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(null != eval.mStartDate ? eval.mStartDate : eval.mModuleDate, contextLocal));
            mDateEnd = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(null != eval.mEndDate ? eval.mEndDate : eval.mModuleDate, contextLocal));
            mProgress = (null == eval.mMark ? 0 : eval.mMark.intValue());
        }
    }

    /**
     * Fields shared by both row kinds, read by the comparators and by PlanningAdapter. Dates are
     * compared with System.currentTimeMillis, so they are epoch milliseconds.
     */
    private static abstract class DataObject {

        protected String mId;
        protected String mTitle;
        protected long   mDateBegin;
        protected long   mDateEnd;
        protected int    mProgress;
    }

    /**
     * Looks up each row's views once, when the view is created, so binding does not search the
     * tree again.
     */
    private static class ModuleHolder extends RecyclerView.ViewHolder {

        private final View     mContainer;
        private final TextView mTitle;
        private final TextView mTitlematiere;
        private final TextView mBeginDate;
        private final TextView mEndDate;
        private final TextView mCircleCompletionPercent;
        private final TextView mStatusOpen;
        private final ImageView mCircleColor;
        private final View      mMaskShadow;

        public ModuleHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.tv_title);
            mTitlematiere = v.findViewById(R.id.tv_title_matiere);
            mBeginDate = v.findViewById(R.id.tv_begin_date);
            mEndDate = v.findViewById(R.id.tv_end_date);
            mCircleCompletionPercent = v.findViewById(R.id.tv_completion_percent);
            mStatusOpen = v.findViewById(R.id.status_open);
            mCircleColor = v.findViewById(R.id.iv_circle_color);
            mMaskShadow = v.findViewById(R.id.rl_mask_shadow);
            mContainer = v;
        }

        /**
         * Hides the status label because holders are recycled and may still show a status from a
         * previous bind.
         */
        public void setDate(String start, String end) {
            mBeginDate.setText(String.format(itemView.getContext().getString(R.string.from_date), start));
            mEndDate.setText(String.format(itemView.getContext().getString(R.string.to_date), end));
            mStatusOpen.setVisibility(View.GONE);
        }

        /**
         * Clears both date labels for the same recycling reason before showing the status.
         */
        public void setStatus(String status) {
            mBeginDate.setText("");
            mEndDate.setText("");
            mStatusOpen.setText(status);
            mStatusOpen.setVisibility(View.VISIBLE);
        }

        @SuppressWarnings ("deprecation")
        public void setProgression(int progress) {
            // Restores the percent label, because a recycled holder may have hidden it for a 100%
            // row.
            mCircleCompletionPercent.setVisibility(View.VISIBLE);

            // Progress 100 shows the check icon with the percent hidden, 50 to 99 green, 25 to 49
            // orange, and anything lower red. Progress 30 shows orange with "30%".
            if(100 == progress){
                mCircleCompletionPercent.setVisibility(View.INVISIBLE);
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_check);
            }else if(50 <= progress){
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_green);
            }else if(25 <= progress){
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_orange);
            }else{
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_red);
            }

            mCircleCompletionPercent.setText(progress + "%");
        }
    }

    /**
     * Non-static, so it can use the fragment's inflater, context, requireContext and
     * startActivity. It receives base-adapter positions, already converted by
     * SimpleSectionedRecyclerViewAdapter.
     */
    public class PlanningAdapter extends RecyclerView.Adapter<ModuleHolder> {

        private final List<DataObject> mListItems;

        public PlanningAdapter(List<DataObject> listes) {
            mListItems = listes;
        }

        @Override
        public ModuleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the root's layout params from XML are not applied.
            View v = getLayoutInflater().inflate(R.layout.cellule_adapter_planning, null);
            ModuleHolder cellule = new ModuleHolder(v);
            return cellule;
        }

        @Override
        public void onBindViewHolder(ModuleHolder moduleHolder, int i) {
            final DataObject dataObject = (DataObject) mListItems.get(i);
            moduleHolder.mTitle.setText(dataObject.mTitle);

            // Evaluation rows get a fixed icon, a grey background, no matiere and an evaluation
            // status label.
            if(dataObject instanceof EvalDataObject){
                EvalDataObject evalDataObject = (EvalDataObject) dataObject;
                moduleHolder.mCircleColor.setImageResource(R.drawable.common_google_signin_btn_icon_dark_normal);
                moduleHolder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.soft_grey));
                moduleHolder.mTitlematiere.setText("");
                moduleHolder.setStatus(requireContext().getString(R.string.evaluation));
            }else{
                final ModuleDataObject moduleDataObject = (ModuleDataObject) dataObject;
                moduleHolder.mTitlematiere.setText(moduleDataObject.mMatiereTitle);
                // The shadow is reset to transparent first, because a recycled holder may still
                // carry the dimmed shadow.
                moduleHolder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));
                moduleHolder.setProgression(moduleDataObject.mProgress);

                // A module with no resources, or whose earliest theme opens later, counts as not
                // yet available.
                boolean isEmptyModule = moduleDataObject.mResourceCount == 0;
                boolean isAvailableInFuture = moduleDataObject.mLowestThemeAvailabilityDate > System.currentTimeMillis();

                // Access also needs a start before now or some progress. With resources,
                // availability passed, start in the future and progress 10, the module is still
                // accessible.
                final boolean isModuleAccessibleToUser = !isEmptyModule && !isAvailableInFuture
                        && (moduleDataObject.mDateBegin < System.currentTimeMillis() || moduleDataObject.mProgress > 0);

                // Dates are shown only when both are set and themes open before the start date.
                boolean hasBeginAndEndDate = (moduleDataObject.mDateBegin > 0 && moduleDataObject.mDateEnd > 0);
                boolean availableAtDateBeforeBeginDate = (moduleDataObject.mLowestThemeAvailabilityDate < moduleDataObject.mDateBegin);

                // Branches in order: unavailable modules show the upcoming status dimmed; dated
                // modules show their range; the rest show open, or upcoming dimmed when not
                // accessible.
                if(isEmptyModule || isAvailableInFuture){
                    moduleHolder.setStatus(requireContext().getString(R.string.a_venir));
                    moduleHolder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_lighter_shadow));
                }else if(hasBeginAndEndDate && availableAtDateBeforeBeginDate){
                    moduleHolder.setDate(UtilDate.getShortFormater().format(moduleDataObject.mDateBegin),
                            UtilDate.getShortFormater().format(moduleDataObject.mDateEnd));
                }else{
                    String status;
                    if (isModuleAccessibleToUser) {
                        status = requireContext().getString(R.string.open);
                    } else {
                        status = requireContext().getString(R.string.a_venir);
                        moduleHolder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_lighter_shadow));
                    }
                    moduleHolder.setStatus(status);
                }

                // The listener captures this bind's accessibility and data object, so a rebind
                // installs a new listener with fresh values.
                moduleHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isModuleAccessibleToUser) {
                            // An accessible module without a database id shows an error toast
                            // instead of opening the detail screen.
                            if (moduleDataObject.mDbId == null || moduleDataObject.mDbId.isEmpty()) {
                                Toast.makeText(mContext, getString(R.string.toast_chart_fragment_error_message_resource_not_found), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Intent intent = new Intent(getActivity(), ModuleDetailActivity.class);
                            // ModuleDetailActivity receives the module's database id under the
                            // "module_id" extra.
                            intent.putExtra("module_id", moduleDataObject.mDbId);
                            startActivity(intent);
                        }else {//traitement si pas d'acces au resource
                            Toast.makeText(mContext, "Ce module n'est pas ouvert", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        private void setDate(ModuleHolder moduleHolder) {

        }
    }

    /**
     * Wraps a base adapter and inserts header rows at the positions given by setSections. Every
     * position is translated between sectioned and base indexes.
     */
    public static class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type of header rows. Base view types are shifted up by one in getItemViewType and
         * shifted back in onCreateViewHolder.
         */
        private static final int SECTION_TYPE         = 999;
        @SuppressWarnings ("FieldCanBeLocal")
        private int mOrder;
        /**
         * When false, getItemCount reports 0 and hides everything. It starts true and changes only
         * through the base adapter's change callbacks.
         */
        private boolean          mValid               = true;
        private final int                    mSectionResourceId;
        private final int                    mTextResourceId;
        private final RecyclerView.Adapter   mBaseAdapter;
        /**
         * Keyed by sectioned position, so a single lookup tells whether a position is a header.
         */
        private final SparseArray<Section>   mSections    = new SparseArray<Section>();
        private final Context                mContext;

        public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
            mSectionResourceId = sectionResourceId;
            mTextResourceId = textResourceId;
            mBaseAdapter = baseAdapter;
            mContext = context;

            // Forwards base adapter changes to this adapter and re-checks whether the base has any
            // items. Positions are passed on as received.
            mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        public static class SectionViewHolder extends RecyclerView.ViewHolder {

            public final TextView title;
            public final View     separator;
            public String id_2;

            /**
             * The title view is found by the id passed in, while the separator is found by a fixed
             * id.
             */
            public SectionViewHolder(View view, int mTextResourceid) {
                super(view);
                title = view.findViewById(mTextResourceid);
                separator = view.findViewById(R.id.separator_line);
            }
        }

        public static class Section {

            /**
             * Position in the base adapter before which the header appears.
             */
            final int          firstPosition;
            /**
             * Position in the combined list, assigned by setSections.
             */
            int                sectionedPosition;
            final CharSequence title;

            public CharSequence getTitle() {
                return title;
            }

            public Section(int firstPosition, CharSequence title) {
                super();
                this.firstPosition = firstPosition;
                this.title = title;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
            // Header rows inflate the section layout. Every other type goes to the base adapter.
            if(SECTION_TYPE == typeView){
                final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
                return new SectionViewHolder(view, mTextResourceId);
            }
            // Undoes the one-step shift added in getItemViewType.
            return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
            if(isSectionHeaderPosition(position)){
                SectionViewHolder mviewHolder = ((SectionViewHolder) sectionViewHolder);
                // The separator is hidden on every header.
                mviewHolder.separator.setVisibility(View.GONE);
                mviewHolder.title.setText(mSections.get(position).title);
            }else{
                // Base rows are bound with their base position: sectioned 5 with headers at 0 and
                // 4 binds base item 3.
                mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // PlanningAdapter's default type 0 becomes 1 here.
            return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }

        public void setSections(Section[] sections) {
            mSections.clear();

            // Sorts by first position. Arrays.sort on objects is stable, so two sections at the
            // same position keep their given order, as the finished and ongoing headers do with
            // zero finished modules.
            Arrays.sort(sections, new Comparator<Section>() {
                @Override public int compare(Section o, Section o1) {
                    return (o.firstPosition == o1.firstPosition) ? 0 : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
                }
            });

            int offset = 0;// offset positions for the headers we're adding
            for(Section section: sections){
                // Each header pushes later ones down by one: first positions 0, 3 and 5 become
                // sectioned positions 0, 4 and 7.
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }

            notifyDataSetChanged();
        }

        /**
         * Subtracts the number of headers at or before the position. With headers at 0, 4 and 7,
         * position 5 has two such headers and maps to base 3.
         */
        public int sectionedPositionToPosition(int sectionedPosition) {
            if(isSectionHeaderPosition(sectionedPosition)){
                // Header positions have no base item.
                return RecyclerView.NO_POSITION;
            }

            int offset = 0;// offset positions for the headers we're adding
            for(int i = 0; i < mSections.size(); i++){
                if(mSections.valueAt(i).sectionedPosition <= sectionedPosition){
                    --offset;
                }else{
                    break;
                }
            }
            return sectionedPosition + offset;
        }

        public boolean isSectionHeaderPosition(int position) {
            return (null == this.mSections.get(position)) ? false : true;
        }


        @Override
        public long getItemId(int position) {
            // Header ids count down from Integer.MAX_VALUE by section index. Item ids come from
            // the base adapter.
            return isSectionHeaderPosition(position) ? (Integer.MAX_VALUE - this.mSections.indexOfKey(position)) : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
        }

        @Override
        public int getItemCount() {
            // Total rows are base items plus headers, or 0 while mValid is false.
            return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
        }

    }
}
