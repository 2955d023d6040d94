package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

/**
 * Events of the duration page: the time spent, as hours and minutes within the hour.
 */
interface DurationPageEvents : PageEvents {
    fun onDurationValueChanged(hours: Int, minutes: Int)
}
