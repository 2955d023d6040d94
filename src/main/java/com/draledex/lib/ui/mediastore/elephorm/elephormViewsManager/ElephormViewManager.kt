package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import com.draledex.lib.data.services.elephorm.ElephormCategory

/**
 * Lays out the panes of the Elephorm catalogue, one level after the other, and reports the user's
 * choices.
 */
interface ElephormViewManager {
    /** Panes closed are removed after this delay, so that their animation can run. */
    fun setRemovingViewDelay(durationInMillis: Long)
    fun setListener(listener: Listener?)
    fun setEventsListener(listener: ViewManagerEvents?)
    fun onStart()
    fun onResume()
    fun onStop()
    /** Closes the last pane; false when there was none left to close. */
    fun onBackClicked(): Boolean
    fun bindCategoryView(title: String, categoryList: List<ElephormCategory>)
    fun bindSubCategoryView(title: String, id: String, subCategoryList: List<ElephormCategory>)
    fun bindCoursesView(title: String, id: String)

    interface Listener {
        fun onSwipedBack()
        fun onCategoryClicked(position: Int)
        fun onSubCategoryClicked(position: Int)
        fun onCourseClicked(id: String)
        fun onCategoryUnselected()
        fun onSubCategoryUnselected()
        fun onViewTitleChanged(title: String, subtitle: String)
    }
}

/** Runs [block] on [value] when there is one. */
inline fun <T> doIfNotNull(value: T?, block: (T) -> Unit) {
    if (value != null) block(value)
}
