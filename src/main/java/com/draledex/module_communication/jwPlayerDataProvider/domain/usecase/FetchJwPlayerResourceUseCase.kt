/*
 * Hands a resource id to the repository and returns its Single unchanged. The resource requesters
 * fetch through it before they pick a source.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain.usecase

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.repo.JwPlayerResourceRepository
import io.reactivex.Single

class FetchJwPlayerResourceUseCase(private val repository: JwPlayerResourceRepository) {
    fun execute(resourceId: String): Single<JwpResource> = repository.get(resourceId)
}
