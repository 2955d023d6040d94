/*
 * Gets a JW Player resource by its id as a Single, for the domain layer.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain.repo

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import io.reactivex.Single

interface JwPlayerResourceRepository {
    fun get(resourceId: String): Single<JwpResource>
}
