package com.draledex.lib.ui.mediastore.elephorm.elephormView

/**
 * The courses of a sub-category (its title and id), fetched by the pane.
 */
interface CoursesElephormView : ElephormView<CoursesElephormView.Listener> {
    fun bindData(title: String, id: String)

    interface Listener : ElephormView.Listener {
        fun onCourseClicked(mEan13: String, position: Int)
    }
}
