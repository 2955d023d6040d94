package com.draledex.module_presentation_base.components.pageViewComponent.component

import android.os.Bundle

import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

/**
 * Pager component built from PageType values. One DataType is bound for all pages.
 */
interface PageViewComponent<DataType, PageType: PageTypes, ListenerType: PageViewComponent.Listener> : ObservableViewMvc<ListenerType> {

    /**
     * Sets data to the component
     * @param data data to set
     */
    fun bindData(data: DataType)

    /**
     * Initializes the pager with the provided pages
     * @param pages a list of [PageType]
     */
    fun initialize(vararg pages: PageType)

    /**
     * Release hook kept apart from destroy. The base class leaves it empty.
     */
    fun release()

    /**
     * Cleans up the component
     */
    fun destroy()

    /**
     * Takes care of back navigation through all the pages and either forwards to super.onBackPressed or stays, depending on
     * current state and which page we're on
     * @param allowedToQuit returns what the default logic next steps are
     * @return returns false if should call super.onBackPressed
     */
    fun onBackPressed(allowedToQuit: Boolean): Boolean

    /**
     * Saves the component's state
     * @param bundle container
     */
    fun onSaveInstanceState(bundle: Bundle)

    /**
     * Restores the component's state
     * @param bundle container
     */
    fun onRestoreInstanceState(bundle: Bundle)

    /**
     * Marker interface; sub-interfaces add the callbacks.
     */
    interface Listener
}
