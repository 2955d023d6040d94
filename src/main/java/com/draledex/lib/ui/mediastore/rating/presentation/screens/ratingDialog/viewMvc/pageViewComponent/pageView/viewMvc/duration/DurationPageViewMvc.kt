package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.RatingPageViewMvc

/**
 * The time-spent page; durations are in minutes.
 */
interface DurationPageViewMvc : RatingPageViewMvc<DurationPageEvents> {
    /** Shows [duration]; with [notify] the page's listeners are told. */
    fun setDuration(duration: Int, notify: Boolean)

    fun getDuration(): Int
}
