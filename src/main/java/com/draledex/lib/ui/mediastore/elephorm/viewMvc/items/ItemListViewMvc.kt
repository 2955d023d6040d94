/*
 * Shows a text item as a list row that reports clicks with the bound position. Unlike the grid
 * cell, selection and reset tint the whole row rather than the title view, and bindData clears any
 * highlight left from a recycled row.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.studilib.R

class ItemListViewMvc(inflater: LayoutInflater, parent: ViewGroup?) : BaseItemViewMvc() {

    private var mPosition = -1

    private val mTitleTextView: TextView

    init {
        rootView = inflater.inflate(R.layout.item_elephorm_list, parent, false)

        mTitleTextView = findViewById(R.id.elephorm_item_list_title) as TextView
        rootView.setOnClickListener { notifyItemClicked(mPosition) }
    }

    override fun bindData(item: Any, position: Int) {
        mPosition = position
        mTitleTextView.text = item as String
        rootView.setBackgroundColor(Color.WHITE)
    }

    override fun selectView(select: Boolean) {
        if (select) {
            rootView.setBackgroundColor(Color.LTGRAY)
        } else {
            rootView.setBackgroundColor(Color.WHITE)
        }
    }
}
