package com.draledex.lib.ui.mediastore.rating.datasource.mappers

import com.draledex.lib.ui.mediastore.rating.datasource.entities.RatingUiConfigSchema
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

/**
 * Converts this app's entry of the remote rating configuration to its domain entity.
 */
class DataSourceRatingUiConfigMapper {

    fun transform(schema: RatingUiConfigSchema) = DomainRatingUiConfig(
        schema.enabled,
        schema.satisfactionIconsPackIndex,
        schema.difficultyIconsPackIndex,
        schema.coloredBackground,
        schema.animateLastPage,
        schema.enableSliderDuration,
        schema.maxHoursDurationInHour
    )
}
