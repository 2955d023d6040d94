/*
 * Adapts a flat list of untyped items to a RecyclerView and renders each item through an
 * ItemViewMvc whose kind depends on mHolderType. setData replaces the items and setItemType
 * switches the layout. One selected position is tracked and applied to each view as it is bound.
 * The shared listener is registered on a holder's view when it is attached to the window and
 * removed when it is detached, so only attached items carry the listener.
 */
package com.draledex.lib.ui.mediastore.elephorm.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemCardViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemGridViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemListViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

class ElephormAdapter(
    private val mLayoutInflater: LayoutInflater,
    private var mHolderType: ElephormHolder.HolderType,
    private val mListener: ItemViewMvc.Listener
) : RecyclerView.Adapter<ElephormHolder<ItemViewMvc>>() {

    private val mList: MutableList<Any>
    /**
     * Index of the selected item, or -1 for no selection.
     */
    private var mSelectedItem: Int = -1

    init {
        mList = ArrayList(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElephormHolder<ItemViewMvc> {
        val holder: ElephormHolder<ItemViewMvc>
        // Uses the holder type current at creation time; getItemViewType keeps holders of
        // different types in separate pools.
        when (mHolderType) {
            ElephormHolder.HolderType.LIST -> holder = ElephormHolder(ItemListViewMvc(mLayoutInflater, parent))
            ElephormHolder.HolderType.GRID -> holder = ElephormHolder(ItemGridViewMvc(mLayoutInflater, parent))
            ElephormHolder.HolderType.CARD -> holder = ElephormHolder(ItemCardViewMvc(mLayoutInflater, parent))
            else -> throw RuntimeException("ElephormAdapter - onCreateViewHolder() - Unknown holderType: $mHolderType")
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ElephormHolder<ItemViewMvc>, position: Int) {
        val mViewMvc = holder.mViewMvc
        val o = mList.get(position)
        mViewMvc.bindData(o, position)
        // Selection is set again on every bind, so a recycled view never keeps the highlight of
        // its previous position.
        holder.mViewMvc.selectView(mSelectedItem == position)
    }

    /**
     * Returning the ordinal gives each holder type its own view type. After setItemType from LIST
     * to GRID, the RecyclerView will not reuse LIST holders for GRID rows.
     */
    override fun getItemViewType(position: Int): Int {
        return mHolderType.ordinal
    }

    /**
     * Copies the items into the adapter's own list. The selected index is kept, so position 3
     * stays selected for the new data.
     */
    fun setData(data: List<Any>) {
        mList.clear()
        mList.addAll(data)
        this.notifyDataSetChanged()
    }

    fun setItemType(type: ElephormHolder.HolderType) {
        mHolderType = type
        this.notifyDataSetChanged()
    }

    fun selectItem(position: Int) {
        // Negative positions and the current selection are ignored. The previous and the new
        // positions are rebound.
        if (position < 0) return
        if (position == mSelectedItem) return

        val tmpItem = mSelectedItem
        mSelectedItem = position
        if (tmpItem >= 0) notifyItemChanged(tmpItem)
        notifyItemChanged(position)
    }

    /**
     * Clears the selection and rebinds only the row that was selected.
     */
    fun unSelectItems() {
        if (mSelectedItem < 0) return
        val tmpItem = mSelectedItem
        mSelectedItem = -1
        notifyItemChanged(tmpItem)
    }

    /**
     * Registering here and unregistering on detach means each attached view holds the listener
     * once.
     */
    override fun onViewAttachedToWindow(holder: ElephormHolder<ItemViewMvc>) {
        super.onViewAttachedToWindow(holder)
        holder.mViewMvc.registerListener(mListener)
    }

    override fun onViewDetachedFromWindow(holder: ElephormHolder<ItemViewMvc>) {
        super.onViewDetachedFromWindow(holder)
        holder.mViewMvc.unregisterListener(mListener)
    }

    fun destroy() {
        mList.clear()
    }

    /**
     * Clears the selection and the items, then refreshes so the list shows empty.
     */
    fun reset() {
        mSelectedItem = -1
        mList.clear()
        notifyDataSetChanged()
    }
}
