/*
 * Contract for loading one JW Player resource by id from a remote source.
 */
package com.draledex.module_communication.jwPlayerDataProvider.data.datasource

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import io.reactivex.Single

interface JwpResourceRemoteDataSource {
    fun get(resourceId: String): Single<JwpResource>
}
