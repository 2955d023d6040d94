/*
 * Results of a source lookup. Each holds the resource id, the chosen source URL and a poster URL.
 * Video results add the source height, and stream results add the thumbnails URL.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities

import com.draledex.module_communication.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType

abstract class JwPlayerResourceResult(
    val resourceId: String,
    val resourceUrl: String,
    val posterUrl: String
)

class JwPlayerVideoResourceResult(resourceId: String, resourceUrl: String, posterUrl: String, val videoHeight: Int) :
    JwPlayerResourceResult(resourceId, resourceUrl, posterUrl)

class JwPlayerAudioResourceResult(resourceId: String, resourceUrl: String, posterUrl: String) :
    JwPlayerResourceResult(resourceId, resourceUrl, posterUrl)

class JwPlayerStreamResourceResult(resourceId: String, resourceUrl: String, posterUrl: String, val thumbnailsUrl: String) :
    JwPlayerResourceResult(resourceId, resourceUrl, posterUrl) {

    /**
     * Only stream results map to a player config, which is tagged STREAM and carries the
     * thumbnails URL along with the source and poster URLs.
     */
    fun mapToConfig(): JwPlayerDataConfig =
        JwPlayerDataConfig(resourceUrl, posterUrl, thumbnailsUrl, JwPlayerMediaType.STREAM)
}
