/*
 * Read-only rating UI settings, which the remote data source's mapper builds from the fetched
 * config entry.
 */
package com.draledex.lib.ui.mediastore.rating.domain.entities

class DomainRatingUiConfig(
    val enabled: Boolean = true,
    val satisfactionIconsPackIndex: Int = 0,
    val difficultyIconsPackIndex: Int = 0,
    val coloredBackground: Boolean = true,
    val animateLastPage: Boolean = false,
    val enableSliderDuration: Boolean = true,
    val maxHoursDurationInHour: Int = 20
)
