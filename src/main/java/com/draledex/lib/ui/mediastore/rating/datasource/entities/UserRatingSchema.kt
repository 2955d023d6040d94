/*
 * Carries one user's rating of a resource version for JSON, with the time spent split into hours
 * and minutes. Every numeric field defaults to -1, and the comment, read through mComment,
 * defaults to an empty string.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.entities

import com.squareup.moshi.Json

data class UserRatingSchema(
    @field:Json(name = "promotionId") val mPromotionId: Int = -1,
    @field:Json(name = "resourceVersionId") val mResourceVersionId: Int = -1,
    @field:Json(name = "hoursSpent") val mHoursSpent: Int = -1,
    @field:Json(name = "minutesSpent") val mMinutesSpent: Int = -1,
    @field:Json(name = "satisfactionLevel") val mSatisfactionLevel: Int = -1,
    @field:Json(name = "difficutyLevel") val mDifficultyLevel: Int = -1,
    @Json(name = "comment") private val comment: String = ""
) {
    // Reflective deserialization may still leave the field null
    val mComment: String
        get() = comment ?: ""
}
