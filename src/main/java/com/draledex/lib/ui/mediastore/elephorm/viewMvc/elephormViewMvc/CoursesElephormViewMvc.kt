/*
 * Shows courses as ElephormTraining items in card rows, along with a progress bar found in the
 * shared container layout. Callers show or hide the bar with showProgressBar, and reset always
 * hides it after clearing the base list. Orientation and span count go to the GridLayoutManager,
 * but the item view type from a config is ignored, so rows stay cards. Every item click is passed
 * on by position to each listener after a short delay, whatever the orientation.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc
import com.studilib.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CoursesElephormViewMvc(inflater: LayoutInflater,
                             parent: ViewGroup?) : BaseElephormViewMvc<ElephormTraining, CoursesElephormViewMvc.Listener>(inflater, parent) {

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position : Int)
    }


    override var mOnItemClickListener : ItemViewMvc.Listener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            listeners.forEach { listener ->
                    // The click is forwarded after a short delay, on the UI thread
                    doAsync {
                        Thread.sleep(50)
                        uiThread {
                            listener.onItemClicked(position)
                        }
                    }
            }
        }
    }

    /**
     * Looked up in the layout the base class inflated; the non-null cast fails when the view is
     * created if that id is missing.
     */
    private val mProgressBar: ProgressBar = findViewById(R.id.elephorm_view_progressBar) as ProgressBar

    init {
        initRecyclerView(ElephormHolder.HolderType.CARD)
    }

    override fun reset() {
        super.reset()
        // Runs after the base reset has cleared the adapter and marked the data as unbound, so a
        // reset view never shows a loading bar.
        showProgressBar(false)
    }

    fun showProgressBar(show: Boolean) {
        if (show) {
            mProgressBar.visibility = View.VISIBLE
            mProgressBar.setEnabled(true)
        } else {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not move the views
            // around it.
            mProgressBar.visibility = View.INVISIBLE
            mProgressBar.setEnabled(false)
        }
    }

    /**
     * Left empty on purpose in effect: rows keep the CARD holder set in init whatever item view
     * type the config asks for.
     */
    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
    }

    override fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType) {
        val gridLayoutManager = mRecyclerView.layoutManager
        if (gridLayoutManager != null) {
            if (orientationViewType == ElephormHelper.OrientationViewType.HORIZONTAL) (gridLayoutManager as GridLayoutManager).setOrientation(GridLayoutManager.HORIZONTAL)
            else (gridLayoutManager as GridLayoutManager).setOrientation(GridLayoutManager.VERTICAL)
        }
    }

    override fun setSpanCount(spanCount: Int) {
        val gridLayoutManager = mRecyclerView.layoutManager
        if (gridLayoutManager != null) (gridLayoutManager as GridLayoutManager).setSpanCount(spanCount)
    }
}
