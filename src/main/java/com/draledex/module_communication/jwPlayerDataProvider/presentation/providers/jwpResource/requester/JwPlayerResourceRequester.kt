package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import io.reactivex.Single

/**
 * Fetches the resource of a request and picks from it the source that the request asks for.
 */
abstract class JwPlayerResourceRequester<T : JwPlayerResourceRequest>(
    val resourceRequest: T,
    private val useCase: FetchJwPlayerResourceUseCase
) {
    fun fetchResource(): Single<JwpResource> = useCase.execute(resourceRequest.resourceId)

    /**
     * @return null when the resource has no fitting source
     */
    abstract fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult?

    /** The widest poster, or "" without any. */
    protected fun posterOf(jwpResource: JwpResource): String =
        jwpResource.imagePosters.maxByOrNull { it.imageWidth }?.url ?: ""
}
