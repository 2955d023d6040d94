/*
 * Contract shared by the card, grid and list item views: fill with data, show selection, and tell
 * listeners about clicks.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface ItemViewMvc: ObservableViewMvc<ItemViewMvc.Listener> {

    /**
     * Receives the adapter position passed to the last bindData.
     */
    interface Listener {
        fun onItemClicked(position: Int)
    }

    fun bindData(item: Any, position: Int)
    fun selectView(select: Boolean)
}
