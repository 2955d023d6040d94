/*
 * A catalogue pane bound to the list of categories, which reports a tapped category by its
 * position.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import com.draledex.lib.data.services.elephorm.ElephormCategory

/**
 * The categories of the catalogue.
 */
interface CategoryElephormView : ElephormView<CategoryElephormView.Listener> {
    fun bindData(mListCategory: List<ElephormCategory>)

    interface Listener : ElephormView.Listener {
        fun onCategoryClicked(position: Int)
    }
}
