/*
 * Fetches one resource by ID from the API and maps the response into the domain JwpResource.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.remote

import com.draledex.module_communication.jwPlayerDataProvider.data.datasource.JwpResourceRemoteDataSource
import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.mapToDomain
import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource

import io.reactivex.Single

class JwpResourceRemoteDataSourceImpl(
    private val api: JwPlayerResourceApi,
    private val baseUrl: String,
    private val endPoint: String,
    private val token: String
) : JwpResourceRemoteDataSource {

    override fun get(resourceId: String): Single<JwpResource> {
        // This local endPoint shadows the constructor field, and the right-hand endPoint still
        // reads the field's format pattern.
        val endPoint = String.format(endPoint, resourceId)
        // resourceId is also handed to the mapper, not only used in the URL.
        return api.fetchJwpResource(baseUrl + endPoint, token)
            .map { it.mapToDomain(resourceId) }
    }
}
