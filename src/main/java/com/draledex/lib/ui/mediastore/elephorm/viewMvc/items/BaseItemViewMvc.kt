package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

/**
 * An item of a catalogue list, which tells its listeners when it is clicked.
 */
abstract class BaseItemViewMvc : BaseObservableViewMvc<ItemViewMvc.Listener>(), ItemViewMvc {

    protected fun notifyItemClicked(position: Int) {
        for (listener in listeners) listener.onItemClicked(position)
    }
}
