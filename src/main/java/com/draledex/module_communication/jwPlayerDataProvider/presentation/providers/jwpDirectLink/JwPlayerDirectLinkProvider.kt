package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_features_base.observables.Observable

/**
 * Asks the server for a fresh signed link of a JW Player resource; listeners are called on the
 * main thread.
 */
interface JwPlayerDirectLinkProvider : Observable<JwPlayerDirectLinkProvider.Listener> {
    fun getResourceUrl(jwpDLRequest: JwPlayerDirectLinkRequest)

    fun destroy()

    interface Listener {
        fun onJwPlayerDirectLinkSuccess(url: String)

        fun onJwPlayerDirectLinkFailed(message: String)

        fun onJwPlayerDirectLinkLoading()
    }
}
