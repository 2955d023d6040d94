/*
 * Keeps its pages as a list of type ids in the order they were added. The manager is told about
 * data, attach and detach by type id, never by position. Data set once reaches every existing page
 * and each page bound later.
 */
package com.draledex.module_presentation_base.components.pageViewComponent.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager

/**
 * ViewPager2 adapter whose pages are page type ids: each id is a view type, and its view comes
 * from the presenter that the manager creates for it.
 */
abstract class ViewPagerAdapter<DataType, EventsType : PageEvents>(
    private val mInflater: LayoutInflater,
    private val mPageViewManager: PageViewManager<DataType, EventsType>
) : RecyclerView.Adapter<ViewPagerAdapter.PageViewHolder>() {

    /**
     * One entry per page, holding its type id. The list index is the page position. Adding the
     * same type id twice gives two pages of the same view type.
     */
    private val mPages = ArrayList<Int>()
    /**
     * Null until setData and again after destroy. While it is null, binding a page sends no data.
     */
    private var mData: DataType? = null

    fun setListener(listener: EventsType) {
        mPageViewManager.setListener(listener)
    }

    fun addPage(pageTypeId: Int) {
        mPages.add(pageTypeId)
        // Pages are only ever appended, so only the new last position is announced.
        notifyItemInserted(mPages.size - 1)
    }

    fun setData(data: DataType) {
        mData = data
        // Binds the new data to every page added so far. Pages added later get it when they are
        // bound.
        mPages.forEach { mPageViewManager.bindData(data, it) }
    }

    fun destroy() {
        mData = null
        mPageViewManager.onDestroy()
    }

    override fun getItemCount(): Int = mPages.size

    override fun getItemViewType(position: Int): Int = mPages[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // The view type is the page type id, so the manager builds the view for that type. The
        // view is made to fill its parent, because ViewPager2 requires its pages to fill the whole
        // pager.
        val view = mPageViewManager.initPageView(viewType, mInflater, parent).rootView
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        mData?.let { mPageViewManager.bindData(it, mPages[position]) }
    }

    override fun onViewAttachedToWindow(holder: PageViewHolder) {
        // The page is found by holder.itemViewType, which is its type id, so two pages with the
        // same id reach the same type here.
        mPageViewManager.onPageAttachedToWindow(holder.itemViewType, attachedDataObject(holder.itemViewType, mData))
    }

    /** What a page gets when it is shown: the data, unless a pager gives its page something else. */
    protected open fun attachedDataObject(pageTypeId: Int, data: DataType?): Any? = data

    override fun onViewDetachedFromWindow(holder: PageViewHolder) {
        mPageViewManager.onPageDetachedFromWindow(holder.itemViewType)
    }

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
