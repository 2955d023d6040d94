/*
 * Binds the shared level page to difficulty events. Concrete subclasses only supply the pictures
 * through resourceIdList.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.LevelRatingPageViewMvc

/**
 * The difficulty page: four levels to choose from.
 */
abstract class DifficultyRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : LevelRatingPageViewMvc<DifficultyPageEvents>(inflater, container, resourceIdList) {

    /**
     * Passes on the button position, 0 to 3, not the level type's ordinal, which getButtonLevel
     * gives as the position plus one.
     */
    override fun notifySelected(listener: DifficultyPageEvents, index: Int) = listener.onRatingDifficultySelected(index)
}
