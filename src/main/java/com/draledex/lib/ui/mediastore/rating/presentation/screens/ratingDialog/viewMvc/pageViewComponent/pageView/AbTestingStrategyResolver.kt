package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.RatingPageViewMvc

/**
 * Chooses which variant of a rating page to show, from the rating screens' configuration.
 */
interface AbTestingStrategyResolver {
    fun getViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): RatingPageViewMvc<*>
}
