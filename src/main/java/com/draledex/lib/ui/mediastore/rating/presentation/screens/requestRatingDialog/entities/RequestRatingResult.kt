/*
 * Holds the two parts of a rating fetch result. Both are nullable, and the controller dereferences
 * each with !! on remote success.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule

class RequestRatingResult(
    var userRatingModule: UserRatingModule? = null,
    var ratingUiConfig: RatingUiConfig? = null
)
