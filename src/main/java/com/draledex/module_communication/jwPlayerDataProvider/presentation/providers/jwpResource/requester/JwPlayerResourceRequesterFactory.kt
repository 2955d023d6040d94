/*
 * Chooses the requester that matches a request's concrete type and gives each one the shared use
 * case.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import android.content.Context
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest

class JwPlayerResourceRequesterFactory(
    private val useCase: FetchJwPlayerResourceUseCase,
    @Suppress("UNUSED_PARAMETER") context: Context
) {
    /**
     * The when checks the request's run-time class. Video, audio and stream requests each get
     * their own requester, and any other JwPlayerResourceRequest implementation throws a
     * RuntimeException. A new request type therefore needs its own branch here, or getRequester
     * fails at run time.
     */
    fun getRequester(resourceRequest: JwPlayerResourceRequest): JwPlayerResourceRequester<out JwPlayerResourceRequest> =
        when (resourceRequest) {
            is JwPlayerVideoResourceRequest -> JwPlayerVideoResourceRequester(resourceRequest, useCase)
            is JwPlayerAudioResourceRequest -> JwPlayerAudioResourceRequester(resourceRequest, useCase)
            is JwPlayerStreamResourceRequest -> JwPlayerStreamResourceRequester(resourceRequest, useCase)
            else -> throw RuntimeException("JwPlayerResourceRequesterFactory - getRequester() : Unknown JwPlayerResourceRequest class type")
        }
}
