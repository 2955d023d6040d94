/*
 * Picks the audio source for an audio request.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult

class JwPlayerAudioResourceRequester(request: JwPlayerAudioResourceRequest, useCase: FetchJwPlayerResourceUseCase) :
    JwPlayerResourceRequester<JwPlayerAudioResourceRequest>(request, useCase) {

    /**
     * Takes the first audio source without checking its URL, unlike the stream requester. An empty
     * list of audio sources gives null. The poster comes from posterOf, which picks the widest
     * image poster or gives an empty string when there is none.
     */
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? =
        jwpResource.audioSources.firstOrNull()
            ?.let { JwPlayerAudioResourceResult(jwpResource.resourceId, it.url, posterOf(jwpResource)) }
}
