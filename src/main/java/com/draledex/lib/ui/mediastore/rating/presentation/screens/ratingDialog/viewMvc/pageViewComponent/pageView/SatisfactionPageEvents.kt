package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

/**
 * Events of the satisfaction page: the satisfaction level picked, 0 for the lowest.
 */
interface SatisfactionPageEvents : PageEvents {
    fun onRatingSatisfactionSelected(index: Int)
}
