package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Keeps the presenters of the pages shown by a paged component, one per page type id.
 */
interface PageViewManager<DataType, ListenerType : PageEvents> {
    val count: Int

    fun initPageView(pageTypeId: Int, layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<out PageEvents>

    fun onPageAttachedToWindow(pageTypeId: Int, dataObject: Any?)

    fun onPageDetachedFromWindow(pageTypeId: Int)

    fun onRemovedPage(pageTypeId: Int)

    fun bindData(data: DataType, pageTypeId: Int)

    fun onDestroy()

    fun setListener(listener: ListenerType?)
}
