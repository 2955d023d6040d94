package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

/**
 * Events of the difficulty page: the difficulty level picked, 0 for the easiest.
 */
interface DifficultyPageEvents : PageEvents {
    fun onRatingDifficultySelected(index: Int)
}
