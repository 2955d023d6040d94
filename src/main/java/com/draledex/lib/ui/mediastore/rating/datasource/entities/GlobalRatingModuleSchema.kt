/*
 * Holds a parsed rating summary whose getters always return non-null values, replacing a null
 * field with a sentinel.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.entities

import com.squareup.moshi.Json

data class GlobalRatingModuleSchema(
    @Json(name = "userRating") private val userRating: Int? = -1,
    @field:Json(name = "average") private val averageRating: Float? = Float.NaN,
    @field:Json(name = "count") private val ratingCount: Int? = -1
) {
    val mUserRating: Int
        get() = userRating ?: -1
    /**
     * NaN means no average, so test it with isNaN, because NaN never equals itself.
     */
    val mAverageRating: Float
        get() = averageRating ?: Float.NaN
    val mRatingCount: Int
        get() = ratingCount ?: -1
}
