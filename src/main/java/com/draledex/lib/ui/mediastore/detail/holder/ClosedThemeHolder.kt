/*
 * Renders a closed-theme row in a RecyclerView. Construction looks up the title text and the three
 * progress toggles from the item view, then forces all three toggles to be inactive, unchecked and
 * unclickable. Binding copies only the EmptyTheme title, so the toggle state set at construction
 * stays the same each time the holder is reused.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.detail.EmptyTheme
import com.studilib.R

internal class ClosedThemeHolder(mView: View, internal val mContext: Context) : RecyclerView.ViewHolder(mView) {
    private val mTvThemeTitle = itemView.findViewById<TextView>(R.id.tv_theme_title)
    private val mTbTodo = itemView.findViewById<ToggleButton>(R.id.tb_todo)
    private val mTbDoing = itemView.findViewById<ToggleButton>(R.id.tb_doing)
    private val mTbDone = itemView.findViewById<ToggleButton>(R.id.tb_done)

    init {
        // Done once in init rather than in bindView, because nothing in this holder changes the
        // toggles afterwards.
        disableToggles()
    }

    /** Bind data with the current view
     * @param theme - data to bind
     */
    fun bindView(theme: EmptyTheme) {
        mTvThemeTitle.text = theme.mTitle
    }

    //_ __________________________________________________________ INTERACTIVE BEHAVIOUR ___________________________________________________________
    /** Update UI - deactivate, uncheck and make unclickable the progression toggles of a closed theme
     */
    private fun disableToggles() {
        mTbTodo.isActivated = false
        mTbDoing.isActivated = false
        mTbDone.isActivated = false

        mTbTodo.isChecked = false
        mTbDoing.isChecked = false
        mTbDone.isChecked = false

        // Clearing isClickable stops taps from toggling them, while the buttons stay enabled.
        mTbTodo.isClickable = false
        mTbDoing.isClickable = false
        mTbDone.isClickable = false
    }
}
