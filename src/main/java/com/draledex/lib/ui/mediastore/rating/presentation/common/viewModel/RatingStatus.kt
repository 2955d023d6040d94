package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import com.draledex.module_presentation_base.livedata.DataStatus

/**
 * Status of the rating data the view models give the screens.
 */
enum class RatingStatus : DataStatus {
    LOADING,
    SUCCESS,
    ERROR
}
