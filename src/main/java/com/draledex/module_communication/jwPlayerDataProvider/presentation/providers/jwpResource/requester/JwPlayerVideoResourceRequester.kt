/*
 * Picks a video source of the requested quality for a video request.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.VideoUtils
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceResult

/**
 * Picks the tallest video source of the quality asked for.
 */
class JwPlayerVideoResourceRequester(request: JwPlayerVideoResourceRequest, useCase: FetchJwPlayerResourceUseCase) :
    JwPlayerResourceRequester<JwPlayerVideoResourceRequest>(request, useCase) {

    /**
     * Keeps only the sources whose height falls in the requested quality, then takes the tallest.
     * For example, with heights 360, 720 and 1080, asking for HD keeps 720 and 1080 and picks
     * 1080, while asking for SD keeps only 360. On equal heights the first source wins. No match
     * gives null.
     */
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? =
        jwpResource.videoSources
            .filter { VideoUtils.qualityOf(it.videoHeight) == resourceRequest.videoQuality }
            .maxByOrNull { it.videoHeight }
            ?.let { JwPlayerVideoResourceResult(jwpResource.resourceId, it.url, posterOf(jwpResource), it.videoHeight) }
}
