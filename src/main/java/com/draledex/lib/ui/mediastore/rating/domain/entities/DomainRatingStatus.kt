package com.draledex.lib.ui.mediastore.rating.domain.entities

import com.draledex.module_presentation_base.livedata.DataStatus

/**
 * Status of the rating data the data sources and the repository deliver.
 */
enum class DomainRatingStatus : DataStatus {
    LOADING,
    SUCCESSFUL,
    ERROR
}
