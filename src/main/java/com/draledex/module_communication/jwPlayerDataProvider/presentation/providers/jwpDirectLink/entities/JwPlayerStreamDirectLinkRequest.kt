/*
 * Stream direct-link request; the factory pairs it with a stream requester.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerStreamDirectLinkRequest(
    override val resourceId: String
) : JwPlayerDirectLinkRequest
