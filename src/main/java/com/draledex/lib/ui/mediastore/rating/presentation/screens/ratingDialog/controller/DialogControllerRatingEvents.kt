package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController

/**
 * What the rating dialog's controller tells its fragment: pages shown, buttons, and which parts of
 * the rating were filled once it is sent.
 */
interface DialogControllerRatingEvents : RatingController.Listener {
    fun onSatisfactionScrolled()
    fun onDifficultyScrolled()
    fun onDurationScrolled()
    fun onCommentScrolled()
    fun onDoneButtonClick()
    fun onCancelButtonClick()
    fun onCommentEdited(status: RatingEventStatus)
    fun onSatisfactionEdited(status: RatingEventStatus)
    fun onDifficultyEdited(status: RatingEventStatus)
    fun onDurationEdited(status: RatingEventStatus)
}
