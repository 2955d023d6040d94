/*
 * Requests for a source of a resource. Stream and audio requests carry only the id, and a video
 * request also names the HD or SD quality it wants.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities

import com.draledex.module_communication.jwPlayerDataProvider.domain.VideoUtils

interface JwPlayerResourceRequest {
    val resourceId: String
}

data class JwPlayerStreamResourceRequest(override val resourceId: String) : JwPlayerResourceRequest

data class JwPlayerVideoResourceRequest(
    override val resourceId: String,
    val videoQuality: VideoUtils.VideoQualityType
) : JwPlayerResourceRequest

data class JwPlayerAudioResourceRequest(override val resourceId: String) : JwPlayerResourceRequest
