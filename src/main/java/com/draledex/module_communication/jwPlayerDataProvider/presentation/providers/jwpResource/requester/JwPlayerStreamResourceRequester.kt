/*
 * Picks the stream source for a stream request.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceResult

class JwPlayerStreamResourceRequester(request: JwPlayerStreamResourceRequest, useCase: FetchJwPlayerResourceUseCase) :
    JwPlayerResourceRequester<JwPlayerStreamResourceRequest>(request, useCase) {

    /**
     * Skips stream sources with an empty URL and takes the first remaining one. If no source has a
     * URL, the result is null. The result also carries the resource's thumbnailsUrl, which
     * mapToConfig later passes into the player config.
     */
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? =
        jwpResource.streamSources.firstOrNull { it.url.isNotEmpty() }
            ?.let { JwPlayerStreamResourceResult(jwpResource.resourceId, it.url, posterOf(jwpResource), jwpResource.thumbnailsUrl) }
}
