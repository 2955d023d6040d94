/*
 * Drives a paged flow on a ViewPager2. initialize gives the adapter the listener adapter, attaches
 * it to the pager, adds each page id in order and jumps to a position restored from a Bundle
 * without animation. A back press steps one page back until the first page is reached, and there
 * the caller's allowedToQuit decides. Moving forward animates over 450 ms and moving back over 300
 * ms through the setCurrentItem extension. Subclasses supply the pager and the page-events
 * listener.
 */
package com.draledex.module_presentation_base.components.pageViewComponent.component

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.extensions.setCurrentItem
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

abstract class BasePageViewComponent<DataType, PageEventsType: PageEvents, PageType: PageTypes, ComponentListener: BasePageViewComponent.Listener>(
    protected open val mAdapter: ViewPagerAdapter<DataType, PageEventsType>
): BaseObservableViewMvc<ComponentListener>(),
    PageViewComponent<DataType, PageType, ComponentListener> {

    companion object {
        private const val DURATION_BACKWARD = 300L
        private const val DURATION_FORWARD = 450L

        private const val BUNDLE_ARG_PAGE_POSITION = "BUNDLE_ARG_PAGE_POSITION"
    }

    /**
     * Stays 0 unless onRestoreInstanceState ran first. It is read only in initView, so a restore
     * after initialize does not move the pager.
     */
    private var mSavedPosition: Int = 0

    protected abstract val mPager: ViewPager2
    protected abstract val mListenerAdapter: PageEventsType

    protected var mData: DataType? = null

    override fun initialize(vararg pages: PageType) {
        initView(pages.asList())
    }

    override fun bindData(data: DataType) {
        mData = data
        mAdapter.setData(data)
    }

    override fun release() {

    }

    override fun destroy() {
        mData = null
        mAdapter.destroy()
        mPager.removeAllViews()
    }

    override fun onBackPressed(allowedToQuit: Boolean): Boolean {
        // On the first page this returns !allowedToQuit: allowedToQuit true gives false, and the
        // caller goes on with its own back handling.
        return if(mPager.currentItem == 0) {
            !allowedToQuit
        } else {
            goToPreviousPage()
            true
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putInt(BUNDLE_ARG_PAGE_POSITION, mPager.currentItem)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        if(bundle.containsKey(BUNDLE_ARG_PAGE_POSITION))
            mSavedPosition = bundle.getInt(BUNDLE_ARG_PAGE_POSITION)
    }

    protected open fun initView(pages: List<PageType>) {
        mAdapter.setListener(mListenerAdapter)

        mPager.adapter = mAdapter

        pages.forEach { page ->
            mAdapter.addPage(page.id)
        }

        // false turns off the smooth scroll, so a saved position of 2 shows the third page at
        // once.
        mPager.setCurrentItem(mSavedPosition, false)
    }

    protected open fun goToPreviousPage() {
        // onBackPressed calls this only when currentItem is above 0, so the target is never below
        // 0 from that path.
        mPager.setCurrentItem(mPager.currentItem - 1, DURATION_BACKWARD)
    }

    protected open fun goToNextPage() {
        mPager.setCurrentItem(mPager.currentItem + 1, DURATION_FORWARD)
    }

    protected fun goToPage(index: Int) {
        // An equal index counts as backward: going from 3 to 3 uses 300 ms, and going from 1 to 4
        // uses 450 ms.
        val duration = if (mPager.currentItem < index) DURATION_FORWARD else DURATION_BACKWARD
        mPager.setCurrentItem(index, duration)
    }

    interface Listener: PageViewComponent.Listener {
        fun onTerminateClicked()
    }
}
