package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_features_base.observables.Observable

/**
 * Looks up the source of a JW Player resource that a request asks for; listeners are called on the
 * main thread.
 */
interface JwPlayerResourceProvider : Observable<JwPlayerResourceProvider.Listener> {
    fun getResourceUrl(jwpResourceRequest: JwPlayerResourceRequest)

    fun destroy()

    interface Listener {
        fun onJwPlayerResourceSuccess(result: JwPlayerResourceResult)

        fun onJwPlayerResourceFailed(message: String)

        fun onJwPlayerResourceLoading()

        /** The resource has no source of the kind or quality asked for. */
        fun onJwPlayerResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest)
    }
}
