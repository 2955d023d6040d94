/*
 * Persists a user rating and an average rating by setting them on the held Resource and calling
 * Resource.updateRating on a dedicated single-thread executor, so persist returns immediately and
 * writes run one at a time in call order.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.database

import android.content.ContentResolver

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.GlobalRatingDbDataSource

import org.jetbrains.anko.doAsync

import java.util.concurrent.Executors

class GlobalRatingDbDataSourceImpl(
        private val contentResolver: ContentResolver,
        private val mResource: Resource
) : GlobalRatingDbDataSource {

    private val mWriteExecutor = Executors.newSingleThreadExecutor()

    override fun persist(userRating: Int, averageRating: String) {
        doAsync(executorService = mWriteExecutor) {
            mResource.mUserRating = userRating
            mResource.mAverageRating = averageRating
            Resource.updateRating(contentResolver, mResource)
        }
    }
}
