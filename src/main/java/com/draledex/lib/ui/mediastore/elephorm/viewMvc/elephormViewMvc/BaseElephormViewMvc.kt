/*
 * Shows a list of items in a RecyclerView inside the container layout inflated here, using a
 * single-column GridLayoutManager until a config changes it. Subclasses build the adapter through
 * initRecyclerView and supply the orientation, span count and item type steps that setViewConfig
 * calls in that order. A selection made before any data is bound is kept and applied as a scroll
 * once bindData runs. Every scroll is checked against the adapter's item count first, and
 * positions below zero are ignored.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormAdapter
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

abstract class BaseElephormViewMvc<DataType : Any, ListenerType : ElephormViewMvc.Listener?>
(
        private val mInflater: LayoutInflater,
        parent: ViewGroup?) : BaseObservableViewMvc<ListenerType>(), ElephormViewMvc<DataType, ListenerType> {

    protected val mRecyclerView: RecyclerView
    /**
     * Set only by initRecyclerView; any method that uses the adapter before that call throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mAdapter: ElephormAdapter
    private var isDataBinded: Boolean = false
    /**
     * -1 means no scroll is pending; any other value is a position selected before bindData, used
     * and cleared by the next bindData.
     */
    private var mMissingScrollPosition: Int = -1

    /**
     * Handed to the adapter when initRecyclerView runs, so a subclass must initialize it before
     * calling initRecyclerView.
     */
    abstract var mOnItemClickListener: ItemViewMvc.Listener

    init {
        setRootView(mInflater.inflate(R.layout.item_elephorm_container, parent, false))
        mRecyclerView = findViewById(R.id.elephorm_view_recyclerview) as RecyclerView
        // A span count of 1 gives one column until setSpanCount changes it; the subclasses cast
        // this manager back to GridLayoutManager.
        mRecyclerView.setLayoutManager(GridLayoutManager(context, 1))
    }

    protected abstract fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType)

    protected abstract fun setSpanCount(spanCount: Int)

    protected abstract fun setItemViewType(itemViewType: ElephormHelper.ItemViewType)


    protected fun initRecyclerView(holderType: ElephormHolder.HolderType) {
        mAdapter = ElephormAdapter(mInflater, holderType, mOnItemClickListener)
        mRecyclerView.setAdapter(mAdapter)
    }

    override fun bindData(data: List<DataType>) {
        mRecyclerView.removeAllViews();
        mAdapter.setData(data);
        isDataBinded = true;
        // A selection made before the data arrived is scrolled to now
        if (mMissingScrollPosition != -1) {
            this.scrollToPosition(mMissingScrollPosition);
            mMissingScrollPosition = -1;
        }

    }

    override fun selectItem(itemPosition: Int) {
        if (itemPosition < 0) return;

        mAdapter.selectItem(itemPosition)

        // Example: selectItem(3) before any data stores 3, and a later bindData of 10 items
        // scrolls to 3 and resets the pending value to -1.
        if (isDataBinded) {
            scrollToPosition(itemPosition);
        } else mMissingScrollPosition = itemPosition;
    }

    override fun unSelectCurrentItem() {
        mAdapter.unSelectItems()
    }

    override fun reset() {
        mAdapter.reset()
        mRecyclerView.removeAllViews()
        mRecyclerView.invalidate()
        isDataBinded = false
    }

    override fun setViewConfig(viewConfig: ElephormHelper.ElephormViewConfig) {
        mRecyclerView.removeAllViews()
        setViewOrientation(viewConfig.orientationViewType)
        setSpanCount(viewConfig.spanCount)
        setItemViewType(viewConfig.itemViewType)
    }

    override fun getScrollPosition(): Int {
        val gridLayoutManager = mRecyclerView.layoutManager
        if (gridLayoutManager != null)
            // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible, which is the
            // same value as the case with no manager.
            return (gridLayoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()

        return -1
    }

    override fun setScrollPosition(position: Int) {
        if (position < 0) return
        this.scrollToPosition(position)
    }

    override fun destroy() {
        mAdapter.destroy()
        mRecyclerView.removeAllViews()
    }

    protected fun scrollToPosition(itemPosition: Int) {
        // Out-of-range positions are dropped without error, including every position while the
        // adapter is empty; with 5 items, only 0 to 4 scroll.
        if (itemPosition >= 0 && itemPosition < mAdapter.itemCount) {
            val gridLayoutManager = mRecyclerView.layoutManager
            if (gridLayoutManager != null) gridLayoutManager.scrollToPosition(itemPosition)
        }
    }
}
