/*
 * Gets a resource by its id from the remote source without caching, returning the source's Single
 * unchanged.
 */
package com.draledex.module_communication.jwPlayerDataProvider.data

import com.draledex.module_communication.jwPlayerDataProvider.data.datasource.JwpResourceRemoteDataSource
import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.repo.JwPlayerResourceRepository
import io.reactivex.Single

class JwPlayerResourceRepositoryImpl(private val remote: JwpResourceRemoteDataSource) : JwPlayerResourceRepository {
    override fun get(resourceId: String): Single<JwpResource> = remote.get(resourceId)
}
