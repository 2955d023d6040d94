/*
 * Binds the shared level page to satisfaction events. Concrete subclasses only supply the pictures
 * through resourceIdList.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.LevelRatingPageViewMvc

/**
 * The satisfaction page: four levels to choose from.
 */
abstract class SatisfactionRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : LevelRatingPageViewMvc<SatisfactionPageEvents>(inflater, container, resourceIdList) {

    /**
     * Passes on the button position, 0 to 3. That is not the ModuleRateLevelType ordinal that
     * getButtonLevel returns, which is the position plus one.
     */
    override fun notifySelected(listener: SatisfactionPageEvents, index: Int) = listener.onRatingSatisfactionSelected(index)
}
