package com.draledex.lib.ui.mediastore.rating.data.dataSource

/**
 * Keeps the user's rating and the resource's average in the local resource row.
 */
interface GlobalRatingDbDataSource {
    fun persist(userRating: Int, averageRating: String)
}
