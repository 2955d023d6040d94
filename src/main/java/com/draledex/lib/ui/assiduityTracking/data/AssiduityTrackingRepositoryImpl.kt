/*
 * Serves the project assiduity list from the cache or, when refresh is true, fetches the full list
 * remotely and saves it to the cache. The value returned is whatever the cache save emits. A
 * single-project request with refresh reloads and saves the whole list, then reads that one
 * project back from the cache.
 */
package com.draledex.lib.ui.assiduityTracking.data

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingCacheDataSource
import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingRemoteDataSource
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingRepository
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import io.reactivex.Single

class AssiduityTrackingRepositoryImpl(
    private val remoteDataSource: AssiduityTrackingRemoteDataSource,
    private val cacheDataSource: AssiduityTrackingCacheDataSource,
) : AssiduityTrackingRepository {
    override fun get(refresh: Boolean): Single<List<ProjectAssiduity>> =
        if (refresh)
            fetchAndCacheData()
        else
            cacheDataSource.get().onErrorReturnItem(emptyList())


    override fun get(projectId: Int, refresh: Boolean): Single<ProjectAssiduity?> =
        if (refresh)
            fetchAndCacheData(projectId)
        else
            cacheDataSource.get(projectId)


    private fun emptyList() = ArrayList<ProjectAssiduity>()

    private fun fetchAndCacheData() =
        remoteDataSource
            .get()
            .flatMap { cacheDataSource.set(it) }

    private fun fetchAndCacheData(projectId: Int) =
        fetchAndCacheData()
            .flatMap { cacheDataSource.get(projectId) }
}
