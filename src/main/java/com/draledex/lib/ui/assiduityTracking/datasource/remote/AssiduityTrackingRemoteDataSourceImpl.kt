/*
 * Fetches project assiduity remotely and converts each returned item to a domain ProjectAssiduity,
 * emitting the whole list in one Single.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.remote

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingRemoteDataSource
import com.draledex.lib.ui.assiduityTracking.datasource.model.mapToDomain
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

class AssiduityTrackingRemoteDataSourceImpl(
    private val api: AssiduityTrackingApi,
    private val baseUrl: String,
    private val endPoint: String,
    private val token: String
) : AssiduityTrackingRemoteDataSource {

    override fun get(): Single<List<ProjectAssiduity>> {
        // The URL is plain concatenation with no separator added; the outer map acts on the
        // emitted list, the inner one on each item.
        return api.get("$baseUrl$endPoint", token).map { it.map { projectAssiduityDto -> projectAssiduityDto.mapToDomain() } }
    }

}
