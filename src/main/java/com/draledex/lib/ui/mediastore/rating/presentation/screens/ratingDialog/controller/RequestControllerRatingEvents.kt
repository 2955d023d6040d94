package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule

/**
 * What the rating request sheet's controller tells its fragment.
 */
interface RequestControllerRatingEvents : RatingController.Listener {
    /** The user's last rating and the screens' configuration are there: the rating dialog may open. */
    fun onRatingDataFetched(ratingData: UserRatingModule, ratingUiConfig: RatingUiConfig)
    fun onIgnoreRequested()
}
