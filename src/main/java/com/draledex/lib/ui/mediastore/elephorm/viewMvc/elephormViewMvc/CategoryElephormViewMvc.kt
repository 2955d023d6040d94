/*
 * Shows category names as plain strings, starting with list-style rows. A CARD item view type
 * switches the adapter to grid rows, and the orientation and span count go straight to the shared
 * GridLayoutManager. Item clicks from the adapter are passed on by position to every registered
 * listener. In portrait the click reaches each listener after a short delay.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CategoryElephormViewMvc (inflater: LayoutInflater,
                               parent: ViewGroup?) : BaseElephormViewMvc<String, CategoryElephormViewMvc.Listener>(inflater, parent) {

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position : Int)
    }


    /**
     * A single callback shared by all rows; each click is passed on to every registered listener,
     * one delivery per listener.
     */
    override var mOnItemClickListener : ItemViewMvc.Listener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            listeners.forEach { listener ->
                // In portrait the click is forwarded after a short delay, on the UI thread
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)  {
                    doAsync {
                        // The 50 ms sleep runs on a background thread, so the main thread is not
                        // blocked while the click waits.
                        Thread.sleep(50)
                        uiThread {
                            listener.onItemClicked(position)
                        }
                    }
                } else {
                    listener.onItemClicked(position)
                }
            }
        }
    }

    init {
        initRecyclerView(ElephormHolder.HolderType.LIST)
    }

    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
        // CARD rows use the GRID holder; every other item view type falls back to LIST.
        if (itemViewType == ElephormHelper.ItemViewType.CARD) mAdapter.setItemType(ElephormHolder.HolderType.GRID)
        else mAdapter.setItemType(ElephormHolder.HolderType.LIST)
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
        if (gridLayoutManager != null) {
            (gridLayoutManager as GridLayoutManager).setSpanCount(spanCount)
        }
    }
}
