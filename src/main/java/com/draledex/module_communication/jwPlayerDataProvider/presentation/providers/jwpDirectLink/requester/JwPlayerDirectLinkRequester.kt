/*
 * Turns a typed direct-link request into the use-case call that gets its link. A video request
 * asks for a "video" download link with its height, an audio request asks for an "audio" download
 * link with no quality, and a stream request asks for a stream link. Each requester keeps its
 * request in resourceRequest.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import io.reactivex.Single

/**
 * Holds the typed request and the shared use case. Subclasses only choose which use-case call to
 * make.
 */
abstract class JwPlayerDirectLinkRequester<T : JwPlayerDirectLinkRequest>(
    val resourceRequest: T,
    protected val useCase: FetchJwPlayerDirectLinkUseCase
) {
    /**
     * Builds the link call from resourceRequest each time it is called. Nothing here stores or
     * reuses the link.
     */
    abstract fun fetchResource(): Single<String>
}

class JwPlayerVideoDirectLinkRequester(request: JwPlayerVideoDirectLinkRequest, useCase: FetchJwPlayerDirectLinkUseCase) :
    JwPlayerDirectLinkRequester<JwPlayerVideoDirectLinkRequest>(request, useCase) {
    /**
     * The request's videoHeight is passed where the use case takes videoQuality.
     */
    override fun fetchResource(): Single<String> =
        useCase.executeDownloadLink(resourceRequest.resourceId, TYPE_VIDEO, resourceRequest.videoHeight)

    companion object {
        const val TYPE_VIDEO = "video"
    }
}

class JwPlayerAudioDirectLinkRequester(request: JwPlayerAudioDirectLinkRequest, useCase: FetchJwPlayerDirectLinkUseCase) :
    JwPlayerDirectLinkRequester<JwPlayerAudioDirectLinkRequest>(request, useCase) {
    /**
     * No quality is passed, so the use case's null default is sent.
     */
    override fun fetchResource(): Single<String> =
        useCase.executeDownloadLink(resourceRequest.resourceId, TYPE_AUDIO)

    companion object {
        const val TYPE_AUDIO = "audio"
    }
}

class JwPlayerStreamDirectLinkRequester(request: JwPlayerStreamDirectLinkRequest, useCase: FetchJwPlayerDirectLinkUseCase) :
    JwPlayerDirectLinkRequester<JwPlayerStreamDirectLinkRequest>(request, useCase) {
    /**
     * A stream link takes only the resource id, with no type or quality.
     */
    override fun fetchResource(): Single<String> = useCase.executeStreamLink(resourceRequest.resourceId)
}
