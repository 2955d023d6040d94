/*
 * Draws the home progress list from the content provider: each parcours in its stored order,
 * followed by its matières indented beneath it. The list is rebuilt in every onStart, so progress
 * stored meanwhile shows on return. The attendance widget loads asynchronously into its own
 * container as a child fragment, and the callback hides that container when the widget reports no
 * items.
 */
package com.draledex.lib.ui.home;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.ui.assiduityTracking.presentation.AssiduityTrackingWidget;
import com.draledex.lib.ui.assiduityTracking.presentation.AssiduityTrackingWidgetImpl;
import com.studilib.R;

/**
 * The home screen: the completion of each parcours of the learner and of its matières, as stored
 * with the courses, and the attendance widget, shown once it holds projects.
 */
public class ChartFragment extends MyAbstractFragment {

    private LinearLayout mProgress;
    private View mAssiduityContainer;

    public static ChartFragment newInstance() {
        return new ChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        getAllViews(view);
        // The child fragment manager ties the widget's fragment to this fragment's lifecycle.
        new AssiduityTrackingWidgetImpl(getChildFragmentManager()).initAsync(R.id.container_assiduity_widget, new AssiduityTrackingWidget.Listener() {
            @Override
            public void onAssiduityWidgetReady(View widget, int itemsCount) {
                // Zero items hides the whole container instead of leaving an empty widget.
                mAssiduityContainer.setVisibility(itemsCount > 0 ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }

    @Override
    public void getAllViews(View view) {
        mProgress = view.findViewById(R.id.ll_chart_progress);
        mAssiduityContainer = view.findViewById(R.id.container_assiduity_widget);
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
    }

    /** A bar per parcours, each followed by the bars of its matières in their order. */
    private void showProgress() {
        // Cleared first, since this runs on each onStart and would otherwise append a second copy
        // of every bar.
        mProgress.removeAllViews();
        // Columns are read by position, so this order must match the reads below: 0 is _id, 1 the
        // title, 2 the completion.
        try (Cursor parcours = mContext.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
                new String[]{"_id", Parcours.ParcoursM.PARCOURS_TITLE, Parcours.ParcoursM.PARCOURS_COMPLETION},
                null, null, Parcours.ParcoursM.PARCOURS_ORDER)) {
            // A null cursor counts as no parcours; try-with-resources closes both cursors even if
            // a read throws.
            while (parcours != null && parcours.moveToNext()) {
                addBar(parcours.getString(1), parcours.getInt(2), true);
                // Matières are looked up by the parcours _id, read as a string.
                try (Cursor matieres = Matiere.Matieres.getCursorFromParentOrderByOrder(mContext, parcours.getString(0))) {
                    while (matieres != null && matieres.moveToNext()) {
                        addBar(matieres.getString(matieres.getColumnIndexOrThrow(Matiere.Matieres.MATIERES_TITLE)),
                                matieres.getInt(matieres.getColumnIndexOrThrow(Matiere.Matieres.MATIERES_PROGRESS)), false);
                    }
                }
            }
        }
    }

    /**
     * percent is used as given for both bar and label; e.g. 40 sets the bar's progress to 40 and
     * formats assiduity_progression with 40.
     */
    private void addBar(String title, int percent, boolean isParcours) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_chart_progress, mProgress, false);
        TextView label = row.findViewById(R.id.tv_chart_label);
        label.setText(title);
        label.setTypeface(null, isParcours ? Typeface.BOLD : Typeface.NORMAL);
        ((ProgressBar) row.findViewById(R.id.pb_chart)).setProgress(percent);
        ((TextView) row.findViewById(R.id.tv_chart_percent)).setText(getString(R.string.assiduity_progression, percent));
        if (!isParcours) {
            // Matière rows triple their left padding to sit under their parcours; each row is
            // freshly inflated, so the padding never compounds.
            row.setPadding(row.getPaddingLeft() * 3, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        }
        mProgress.addView(row);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.home_title);
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_HOME);
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }
}
