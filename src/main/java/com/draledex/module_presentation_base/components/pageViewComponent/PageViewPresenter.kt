/*
 * Declares the calls a page presenter gets over its life: creating its view, binding data, being
 * attached and detached, and being destroyed, along with registering and clearing listeners for
 * page events.
 */
package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.module_features_base.observables.Observable

/**
 * Controls the view of one page of a paged component.
 */
interface PageViewPresenter<DataType, ListenerType : PageEvents> : Observable<ListenerType> {
    fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<out PageEvents>

    fun bindData(data: DataType)

    fun onAttached(dataObject: Any?)

    fun onDetached()

    fun destroy()

    fun clearListeners()
}
