package com.draledex.lib.ui.mediastore.detail.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.studilib.R

/**
 * The header of the resources of one category, in a theme.
 */
class SectionTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mTitle: TextView = view.findViewById(R.id.tv_section_title)

    fun bindView(categoryCode: String) {
        mTitle.text = categoryCode
    }
}
