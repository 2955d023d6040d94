/*
 * Creates a page presenter for a page type id and reports how many types there are.
 */
package com.draledex.module_presentation_base.components.pageViewComponent

interface PageViewPresenterFactory<DataType, ListenerType : PageEvents> {
    fun createPageViewPresenter(pageTypeId: Int): PageViewPresenter<DataType, ListenerType>

    fun getTypeCount(): Int
}
