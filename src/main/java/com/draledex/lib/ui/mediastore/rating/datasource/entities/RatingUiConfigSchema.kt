/*
 * Carries the rating screen's display settings read from JSON. Every property has a default: the
 * screen is enabled, the background is colored, the duration slider is on, both icon pack indexes
 * are 0 and the maximum duration is 20 hours.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.entities

import com.squareup.moshi.Json

data class RatingUiConfigSchema(
    @Json(name = "appName") val appName: String = "",
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "satisfactionIconsPackIndex") val satisfactionIconsPackIndex: Int = 0,
    @Json(name = "difficultyIconsPackIndex") val difficultyIconsPackIndex: Int = 0,
    @Json(name = "coloredBackground") val coloredBackground: Boolean = true,
    @Json(name = "animateLastPage") val animateLastPage: Boolean = false,
    @Json(name = "enableSliderDuration") val enableSliderDuration: Boolean = true,
    @Json(name = "maxHoursDurationInHour") val maxHoursDurationInHour: Int = 20
)
