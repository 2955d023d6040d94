/*
 * Shows String items in a RecyclerView and passes item clicks on to registered listeners. Holders
 * start in list style; setItemViewType, setViewOrientation and setSpanCount later change the
 * adapter's holder type and the recycler's GridLayoutManager. A click reaches mOnItemClickListener
 * with a position and is sent to every listener in turn.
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

class SubCategoryElephormViewMvc(
        inflater: LayoutInflater,
        parent: ViewGroup?)
    : BaseElephormViewMvc<String, SubCategoryElephormViewMvc.Listener>(inflater, parent) {

    override var mOnItemClickListener: ItemViewMvc.Listener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            // Orientation is read again on each click, so a rotation between clicks changes the
            // path.
            for (listener in listeners) {
                val config = context.resources.configuration
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the click is delivered on the UI thread after a short delay
                    doAsync {
                        // Each listener gets its own background task, so in portrait onItemClicked
                        // returns before any listener is called.
                        Thread.sleep(50)
                        uiThread { listener.onItemClicked(position) }
                    }
                } else {
                    listener.onItemClicked(position)
                }
            }
        }
    }

    init {
        // List holders stay in use until setItemViewType is called.
        initRecyclerView(ElephormHolder.HolderType.LIST)
    }

    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
        // Only CARD selects grid holders; every other view type falls back to list holders.
        if (itemViewType == ElephormHelper.ItemViewType.CARD)
            mAdapter.setItemType(ElephormHolder.HolderType.GRID)
        else
            mAdapter.setItemType(ElephormHolder.HolderType.LIST)
    }

    override fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType) {
        // The layout manager must be a GridLayoutManager or the cast throws; a null manager makes
        // the call do nothing.
        mRecyclerView.layoutManager?.let { it as GridLayoutManager }?.apply {
            if (orientationViewType == ElephormHelper.OrientationViewType.HORIZONTAL)
                this.orientation = GridLayoutManager.HORIZONTAL
            else
                this.orientation = GridLayoutManager.VERTICAL
        }
    }

    override fun setSpanCount(spanCount: Int) {
        mRecyclerView.layoutManager?.let { it as GridLayoutManager }?.apply {
            this.spanCount = spanCount
        }
    }

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position: Int)
    }
}
