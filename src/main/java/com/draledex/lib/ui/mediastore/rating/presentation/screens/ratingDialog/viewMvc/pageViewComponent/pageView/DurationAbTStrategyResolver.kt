/*
 * Chooses the duration page's view from the rating configuration: a slider or a pad picker. Both
 * are given the same duration helper and hour value.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.DurationPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.PadPickerDurationPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.SliderDurationPageViewMvc
import com.draledex.module_features_base.utils.TimeDurationUtil

/**
 * The time spent is picked with a slider or with a pad, as the configuration says.
 */
class DurationAbTStrategyResolver(
    private val ratingUIConfig: RatingUiConfig
) : AbTestingStrategyResolver {
    /**
     * The narrowed return type lets callers use setDuration and getDuration without a cast.
     */
    override fun getViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): DurationPageViewMvc =
        if (ratingUIConfig.useSliderDuration) {
            // Both variants get the same TimeDurationUtil object and maxHoursDurationInHour, so
            // flipping useSliderDuration changes only the widget, not these inputs.
            SliderDurationPageViewMvc(layoutInflater, container, TimeDurationUtil, ratingUIConfig.maxHoursDurationInHour)
        } else {
            PadPickerDurationPageViewMvc(layoutInflater, container, TimeDurationUtil, ratingUIConfig.maxHoursDurationInHour)
        }
}
