package com.draledex.lib.ui.mediastore.rating.data.dataSource

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

/**
 * The last rating screens' configuration fetched, while it is still valid; null otherwise.
 */
interface RatingUiConfigCacheDataSource {
    fun put(domainRatingUiConfig: DomainRatingUiConfig)

    fun get(): DomainRatingUiConfig?
}
