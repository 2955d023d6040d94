/*
 * Any direct-link request names its resource by id.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

interface JwPlayerDirectLinkRequest {
    val resourceId: String
}
