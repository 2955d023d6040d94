/*
 * Picks the requester that matches a direct-link request's concrete type and hands it the shared
 * fetch use case. Each call builds a new requester, so requesters are never reused between
 * requests.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester

import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest

class JwPlayerDirectLinkRequesterFactory(
    private val fetchJwPlayerDirectLinkUseCase: FetchJwPlayerDirectLinkUseCase
) {
    fun getRequester(resourceRequest: JwPlayerDirectLinkRequest): JwPlayerDirectLinkRequester<out JwPlayerDirectLinkRequest> {
        val requester: JwPlayerDirectLinkRequester<out JwPlayerDirectLinkRequest>

        // The checks run in the order video, audio, stream, and the request is passed on with its
        // narrowed type, so a JwPlayerVideoDirectLinkRequest reaches the video requester with its
        // videoHeight intact.
        if (resourceRequest is JwPlayerVideoDirectLinkRequest) {
            requester = JwPlayerVideoDirectLinkRequester(resourceRequest, fetchJwPlayerDirectLinkUseCase)
        } else if (resourceRequest is JwPlayerAudioDirectLinkRequest) {
            requester = JwPlayerAudioDirectLinkRequester(resourceRequest, fetchJwPlayerDirectLinkUseCase)
        } else if (resourceRequest is JwPlayerStreamDirectLinkRequest) {
            requester = JwPlayerStreamDirectLinkRequester(resourceRequest, fetchJwPlayerDirectLinkUseCase)
        } else {
            // Any other implementation of JwPlayerDirectLinkRequest lands here, so a new request
            // type needs its own branch or every call with it throws.
            throw RuntimeException("JwPlayerDirectLinkRequesterFactory - getRequester() : Unknown JwPlayerResourceRequest class type")
        }

        return requester
    }
}
