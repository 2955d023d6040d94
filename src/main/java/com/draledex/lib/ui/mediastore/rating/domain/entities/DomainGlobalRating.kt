package com.draledex.lib.ui.mediastore.rating.domain.entities

/**
 * Wrapper for the rating data from firebase. Holds the user rating, the global average rating and
 * total count of ratings.
 *
 * @param mUserRating the rating given by the logged user in the current LSO. Should be between 1 to 5.
 * The value 0 should mean that the user didn't rate it yet. If the user don't sign in, this value
 * will be also 0.
 * @param mAverageRating the average value of all ratings from all comub users. Should be between 0 to 5.
 * If nobody rated this LSO, the value 0 will be returned.
 * @param mRatingCount the total number of ratings from all comub users. Should be equal or higher to 0.
 * If nobody rated this LSO, the value 0 will be returned.
 */
data class DomainGlobalRating(val mUserRating: Int = 0, val mAverageRating: Float = 0F, val mRatingCount: Int = 0)
