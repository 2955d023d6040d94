/*
 * Keeps one presenter per page type id, made by the factory when a page view is inflated, and
 * sends the pager's attach, detach, bind and remove calls to that presenter by id. The shared
 * listener is stored so presenters created later also get it, and setListener swaps it on every
 * existing presenter. Any call for an id with no stored presenter does nothing.
 */
package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup

import java.util.HashMap

class PageViewManagerImpl<DataType, ListenerType: PageEvents>(
    private val mPageViewPresenterFactory: PageViewPresenterFactory<DataType, ListenerType>
): PageViewManager<DataType, ListenerType> {

    companion object {
        private const val TAG = "PageViewManager"
    }

    /**
     * Keyed by page type id, so a second initPageView for the same id overwrites the earlier entry
     * and count stays the same.
     */
    private val mPagePresenters = HashMap<Int, PageViewPresenter<DataType, ListenerType>>(0)
    private var mListener: ListenerType? = null

    override val count: Int
        get() = mPagePresenters.size

    override fun initPageView(pageTypeId: Int, layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<out PageEvents> {
        val presenter = mPageViewPresenterFactory.createPageViewPresenter(pageTypeId)
        // A presenter created after setListener gets the current listener here, before its view is
        // built.
        mListener?.let {
            presenter.registerListener(it)
        }

        mPagePresenters[pageTypeId] = presenter

        return presenter.initViewMvc(layoutInflater, container)
    }

    override fun onPageAttachedToWindow(pageTypeId: Int, dataObject: Any?) {
        mPagePresenters[pageTypeId]?.onAttached(dataObject)
    }

    override fun onPageDetachedFromWindow(pageTypeId: Int) {
        mPagePresenters[pageTypeId]?.onDetached()
    }

    override fun onRemovedPage(pageTypeId: Int) {
        // The presenter is detached, then destroyed, then dropped, so count shrinks by one.
        mPagePresenters[pageTypeId]?.onDetached()
        mPagePresenters[pageTypeId]?.destroy()
        mPagePresenters.remove(pageTypeId)
    }

    override fun bindData(data: DataType, pageTypeId: Int) {
        mPagePresenters[pageTypeId]?.bindData(data)
    }

    override fun onDestroy() {
        // Listeners are cleared before each destroy, and the map is emptied afterwards so count
        // returns to 0.
        for (presenter in mPagePresenters.values) {
            presenter.clearListeners()
            presenter.destroy()
        }
        mPagePresenters.clear()
    }

    override fun setListener(listener: ListenerType?) {
        mListener = listener
        // Each presenter loses its old listeners first, and a null listener leaves it with none.
        for(presenter in mPagePresenters.values) {
            presenter.clearListeners()
            listener?.let {
                presenter.registerListener(it)
            }
        }
    }

}
