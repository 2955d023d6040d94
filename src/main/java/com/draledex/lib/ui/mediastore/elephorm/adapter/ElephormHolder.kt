package com.draledex.lib.ui.mediastore.elephorm.adapter

import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

/**
 * A row of the Elephorm lists, held by its item view.
 */
class ElephormHolder<T : ItemViewMvc>(val mViewMvc: T) : RecyclerView.ViewHolder(mViewMvc.rootView) {

    enum class HolderType { LIST, GRID, CARD }
}
