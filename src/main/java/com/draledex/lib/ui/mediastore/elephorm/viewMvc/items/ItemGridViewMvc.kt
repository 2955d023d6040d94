/*
 * Shows a text item as a grid cell whose title view reports clicks with the bound position and
 * turns light grey while selected. bindData resets the colour to white, so a recycled cell never
 * keeps a stale highlight.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.studilib.R

class ItemGridViewMvc(inflater: LayoutInflater, parent: ViewGroup?): BaseItemViewMvc(){

    /**
     * Stays -1 until the first bindData; the click listener set in init reads it at click time.
     */
    private var mPosition = -1

    private val mTitleTextView: TextView

    init {
        rootView = inflater.inflate(R.layout.item_elephorm_grid, parent, false)

        mTitleTextView = findViewById(R.id.elephorm_item_grid_title) as TextView
        rootView.setOnClickListener { notifyItemClicked(mPosition) }
    }

    override fun bindData(item: Any, position: Int) {
        mPosition = position
        mTitleTextView.text = item as String
        mTitleTextView.setBackgroundColor(Color.WHITE)
    }

    override fun selectView(select: Boolean) {
        if (select) {
            mTitleTextView.setBackgroundColor(Color.LTGRAY)
        } else {
            mTitleTextView.setBackgroundColor(Color.WHITE)
        }
    }

}
