package com.draledex.lib.ui.mediastore.elephorm.elephormView

import com.draledex.lib.data.services.elephorm.ElephormCategory

/**
 * The sub-categories of a category (its title and id).
 */
interface SubCategoryElephormView : ElephormView<SubCategoryElephormView.Listener> {
    fun bindData(title: String, id: String, list: List<ElephormCategory>)

    interface Listener : ElephormView.Listener {
        fun onSubCategoryClicked(position: Int)
    }
}
