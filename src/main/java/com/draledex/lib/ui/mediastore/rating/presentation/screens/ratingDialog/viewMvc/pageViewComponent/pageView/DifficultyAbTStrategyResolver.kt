/*
 * Picks the view for the difficulty rating page. It reads the difficulty icon pack index from the
 * config, resolves that pack's level drawables through Utils, and passes them to either the
 * animated or the non-animated difficulty view.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty.AnimDifficultyRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty.DifficultyRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty.NoAnimDifficultyRatingPageViewMvc

class DifficultyAbTStrategyResolver(
    private val ratingUIConfig: RatingUiConfig
) : AbTestingStrategyResolver {
    override fun getViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): DifficultyRatingPageViewMvc {
        val difficultyIconsIdx = ratingUIConfig.difficultyIconsPackIndex

        // The drawable list is resolved before the view type is chosen and goes to both kinds of
        // view. Index 5 looks up names built from 005 and gets the non-animated view, while index
        // 100 gets the animated one with whatever ids the lookup returned.
        val resIdList: List<Int> = Utils.getResIdListByIconsIdx(
            difficultyIconsIdx,
            layoutInflater.context
        )

        // Icon pack indexes outside 0..99 use the animated view
        return if (difficultyIconsIdx < 0 || difficultyIconsIdx > 99) {
            AnimDifficultyRatingPageViewMvc(layoutInflater, container, resIdList)
        } else {
            NoAnimDifficultyRatingPageViewMvc(layoutInflater, container, resIdList)
        }
    }
}
