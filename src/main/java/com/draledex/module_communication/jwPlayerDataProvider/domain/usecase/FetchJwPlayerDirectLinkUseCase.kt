/*
 * Passes link requests straight to the repository and adds no logic. videoQuality defaults to
 * null, so callers that have no quality can leave it out.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain.usecase

import com.draledex.module_communication.jwPlayerDataProvider.domain.repo.JwPlayerDirectLinkRepository
import io.reactivex.Single

class FetchJwPlayerDirectLinkUseCase(private val repository: JwPlayerDirectLinkRepository) {
    fun executeDownloadLink(resourceId: String, type: String, videoQuality: Int? = null): Single<String> =
        repository.getDownloadLink(resourceId, type, videoQuality)

    fun executeStreamLink(resourceId: String): Single<String> = repository.getStreamLink(resourceId)
}
