/*
 * Holds a user rating and an average rating, each defaulting to zero.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities

class GlobalRatingModule (
    val mUserRating : Int = 0,
    val mAverageRating : Float = 0.0f
)
