/*
 * The list inside a catalogue pane, typed by its item data and its listener. It can be bound,
 * selected by position, reset, configured, have its scroll position saved and restored, and be
 * destroyed.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

/**
 * The list of a catalogue pane.
 */
interface ElephormViewMvc<DataType, ListenerType : ElephormViewMvc.Listener?> : ObservableViewMvc<ListenerType> {
    fun bindData(data: List<DataType>)
    fun selectItem(itemPosition: Int)
    fun unSelectCurrentItem()
    fun reset()
    fun setViewConfig(viewConfig: ElephormHelper.ElephormViewConfig)
    /**
     * Read before the pane is rebuilt and passed back to setScrollPosition, so the list reopens
     * where it was.
     */
    fun getScrollPosition(): Int
    fun setScrollPosition(position: Int)
    fun destroy()

    interface Listener {
        // Called when the user swipes right on the list.
        fun onUserSwipeRight()
    }
}
