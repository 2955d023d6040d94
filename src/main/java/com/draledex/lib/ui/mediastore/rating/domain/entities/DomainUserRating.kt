package com.draledex.lib.ui.mediastore.rating.domain.entities

/***
 * Wrapper for the rating data from firebase.
 * Represents the two rating bars of the last page (hours spent and difficulty level) and the five
 * star rating of the first page.
 *
 * @param mPromotionId the promotion ID.
 * @param mHoursSpent number of hours spent in the LSO.
 * @param mMinutesSpent number of minutes spent in the LSO.
 * @param mDifficultyLevel the user perceived difficulty level.
 * @param mSatisfactionLevel the user perceived satisfaction level.
 * @param mComment the textual comment from the user (optional)
 * @param mResourceVersionId is the id value to create a unique entry for the resource clicked
 * (resource database ID + resource version ID)
 */
data class DomainUserRating(
    val mPromotionId: Int,
    val mResourceVersionId: Int,
    val mHoursSpent: Int  = 0,
    val mMinutesSpent: Int = 0,
    val mDifficultyLevel: Int = 0,
    val mSatisfactionLevel: Int = 0,
    val mComment: String = ""
)
