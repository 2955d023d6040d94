package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

/**
 * Whether a part of the rating was filled when it was sent.
 */
enum class RatingEventStatus {
    RES_SET,
    RES_NOT_SET
}
