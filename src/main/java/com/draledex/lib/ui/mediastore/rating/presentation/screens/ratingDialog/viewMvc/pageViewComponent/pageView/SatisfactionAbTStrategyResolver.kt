/*
 * Chooses the view for the satisfaction rating page from the satisfaction icon pack index in the
 * config. It builds the drawable list with Utils and hands it to the animated or the non-animated
 * satisfaction view.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction.AnimSatisfactionRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction.NoAnimSatisfactionRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction.SatisfactionRatingPageViewMvc

class SatisfactionAbTStrategyResolver(
    private val ratingUIConfig: RatingUiConfig
) : AbTestingStrategyResolver {
    override fun getViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): SatisfactionRatingPageViewMvc {
        val satisfactionIconsIdx = ratingUIConfig.satisfactionIconsPackIndex

        // The lookup runs for every index, including those routed to the animated view. Index 12
        // becomes 012 and selects the non-animated view, and -1 selects the animated one.
        val resIdList: List<Int> = Utils.getResIdListByIconsIdx(
            satisfactionIconsIdx,
            layoutInflater.context
        )

        // Icon pack indexes outside 0..99 use the animated view
        return if (satisfactionIconsIdx < 0 || satisfactionIconsIdx > 99) {
            AnimSatisfactionRatingPageViewMvc(layoutInflater, container, resIdList)
        } else {
            NoAnimSatisfactionRatingPageViewMvc(layoutInflater, container, resIdList)
        }
    }
}
