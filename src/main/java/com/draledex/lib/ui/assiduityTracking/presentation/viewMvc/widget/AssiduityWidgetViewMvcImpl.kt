/*
 * Renders the projects as one flat RecyclerView list. bindItems wraps each project and its details
 * in a parent item, and it notes which parents start expanded. refresh then rebuilds the rows from
 * the parents and the set of expanded project ids, and redraws the whole list. That id set is the
 * state that ties the parts together: row taps toggle ids in it, and saving and restoring the
 * instance state carry it across recreation.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.assiduityTracking.presentation.adapter.AssiduityParentListItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.viewMvc.BaseViewMvc
import com.studilib.R

/**
 * A list of the projects; a tap on a project shows or hides its details. The expanded projects
 * are kept in the saved state.
 */
class AssiduityWidgetViewMvcImpl(inflater: LayoutInflater, container: ViewGroup?) : BaseViewMvc(), AssiduityWidgetViewMvc {

    /**
     * Parents in the iteration order of the bound map, which fixes the order of the list.
     */
    private val mParents = ArrayList<AssiduityParentListItem>()
    /**
     * Expanded projects by projectId. The set is not cleared by bindItems, so a project expanded
     * before a rebind stays expanded. Ids of projects no longer bound stay in the set.
     */
    private val mExpanded = HashSet<Int>()
    /** The projects, each followed by its details when expanded, as the list shows them. */
    private var mRows: List<Any> = emptyList()
    private val mAdapter = Adapter()

    init {
        setRootView(inflater.inflate(R.layout.assiduity_widget, container, false))
        findViewById<RecyclerView>(R.id.rv_assiduity).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun bindItems(items: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>) {
        mParents.clear()
        items.forEach { (item, details) ->
            val parent = AssiduityParentListItem(item, details)
            mParents.add(parent)
            // This only adds ids, so a project that is not initially expanded keeps whatever state
            // it already had.
            if (parent.isInitiallyExpanded()) mExpanded.add(item.projectId)
        }
        refresh()
    }

    /**
     * A Bundle holds integer lists, not sets, so the ids are copied into an ArrayList. Their order
     * carries no meaning.
     */
    override fun onSaveInstanceState(bundle: Bundle) = bundle.putIntegerArrayList(KEY_EXPANDED, ArrayList(mExpanded))

    override fun onRestoreInstanceState(bundle: Bundle) {
        // With no saved list, the current expansion is left as it is. Otherwise the saved ids
        // replace it entirely, and the rows are rebuilt.
        bundle.getIntegerArrayList(KEY_EXPANDED)?.let {
            mExpanded.clear()
            mExpanded.addAll(it)
            refresh()
        }
    }

    /**
     * Drops the parents and rows without notifying the adapter. The expanded ids are kept.
     */
    override fun release() {
        mParents.clear()
        mRows = emptyList()
    }

    private fun refresh() {
        // Example: parents A (expanded) and B give the rows [A, the children of A, B]. The
        // children come from getChildItemList and are bound as details rows.
        mRows = mParents.flatMap { parent ->
            listOf<Any>(parent.item) + if (parent.item.projectId in mExpanded) parent.getChildItemList() else emptyList()
        }
        // Every row is redrawn, because expanding or collapsing one project shifts the positions
        // of all later rows.
        mAdapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mRows.size

        /**
         * Type 0 is a project row and type 1 is anything else. onBindViewHolder fills a type 1 row
         * only when it is a ProjectAssiduityItemDetails.
         */
        override fun getItemViewType(position: Int) = if (mRows[position] is ProjectAssiduityItem) 0 else 1

        /**
         * A bare anonymous holder; each bind looks its views up by id.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                if (viewType == 0) R.layout.item_assiduity_project else R.layout.item_assiduity_project_details, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            when (val row = mRows[position]) {
                is ProjectAssiduityItem -> {
                    view.text(R.id.tv_assiduity_progression, context.getString(R.string.assiduity_progression, row.progressionInPercent))
                    view.findViewById<View>(R.id.view_assiduity_status).setBackgroundColor(ContextCompat.getColor(context, row.assiduityStatusColor.value))
                    // A closed project shows the closed text. Otherwise remainingDays both picks
                    // the plural form and fills it in, e.g. 1 or 3.
                    view.text(R.id.tv_assiduity_remaining_days, if (row.isProjectClosed) context.getString(R.string.assiduity_closed)
                        else context.resources.getQuantityString(R.plurals.assiduity_remaining_days, row.remainingDays, row.remainingDays))
                    view.text(R.id.tv_assiduity_dates, context.getString(R.string.assiduity_dates, row.beginDate.value, row.endDate.value))
                    view.setOnClickListener {
                        // remove returns false when the id was absent, so this one line toggles
                        // the project: an expanded one collapses and a collapsed one expands.
                        if (!mExpanded.remove(row.projectId)) mExpanded.add(row.projectId)
                        refresh()
                    }
                }
                is ProjectAssiduityItemDetails -> {
                    view.text(R.id.tv_assiduity_formations, row.formations.value)
                    view.text(R.id.tv_assiduity_financer, context.getString(R.string.assiduity_financer, row.financer))
                    view.text(R.id.tv_assiduity_hours, context.getString(R.string.assiduity_hours, row.progressDurationInHours,
                        row.contractualDurationInHours, row.expectedProgressionInHours))
                    // Completed and closed projects show no daily pace; the others show the pace
                    // as hours and minutes.
                    view.text(R.id.tv_assiduity_daily_pace, if (row.isProjectCompleted || row.isProjectClosed) context.getString(R.string.assiduity_no_pace)
                        else context.getString(R.string.assiduity_daily_pace, row.dailyProgressDuration.hours, row.dailyProgressDuration.minutes))
                }
            }
        }
    }

    private fun View.text(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    private companion object {
        const val KEY_EXPANDED = "assiduity_expanded_projects"
    }
}
