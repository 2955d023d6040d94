/*
 * Video direct-link request; it carries videoHeight alongside the resource id for its requester.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerVideoDirectLinkRequest(
    override val resourceId: String,
    val videoHeight: Int
) : JwPlayerDirectLinkRequest
