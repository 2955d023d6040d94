/*
 * Audio direct-link request; the factory pairs it with an audio requester.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerAudioDirectLinkRequest(
    override val resourceId: String
) : JwPlayerDirectLinkRequest
