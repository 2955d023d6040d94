package com.draledex.lib.ui.mediastore.rating.datasource.database

import android.content.ContentResolver

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.GlobalRatingDbDataSource

import org.jetbrains.anko.doAsync

class GlobalRatingDbDataSourceImpl(
        private val contentResolver: ContentResolver,
        private val mResource: Resource
) : GlobalRatingDbDataSource {

    override fun persist(userRating: Int, averageRating: String) {
        doAsync {
            // Mutates the Resource given to the constructor in place, then writes it through the
            // ContentResolver off the calling thread.
            mResource.mUserRating = userRating
            mResource.mAverageRating = averageRating
            Resource.updateRating(contentResolver, mResource)
        }
    }
}
