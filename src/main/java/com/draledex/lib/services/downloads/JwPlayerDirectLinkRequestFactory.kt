/*
 * Maps a JwPlayer downloadable document to the direct-link request that matches its media type.
 * The request carries the document's resource id and, for video, its stored video height.
 */
package com.draledex.lib.services.downloads

import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest

class JwPlayerDirectLinkRequestFactory {
    fun get(doc: JwPlayerDownloadableDocument): JwPlayerDirectLinkRequest =
        when(doc.mJwPlayerMediaType) {
            // Only video requests carry the height, taken from mJwPlayerVideoHeight as read from
            // the database row.
            JwPlayerMediaType.VIDEO -> JwPlayerVideoDirectLinkRequest(
                doc.mJwPlayerResourceId,
                doc.mJwPlayerVideoHeight
            )

            JwPlayerMediaType.AUDIO -> JwPlayerAudioDirectLinkRequest(
                doc.mJwPlayerResourceId
            )

            JwPlayerMediaType.STREAM -> JwPlayerStreamDirectLinkRequest(
                doc.mJwPlayerResourceId
            )

            else -> {
                // Any other media type value reaches this branch and throws a RuntimeException, so
                // a new JwPlayerMediaType constant needs its own case here.
                throw RuntimeException("JwPlayerDirectLinkRequestFactory - get(): " +
                        "ERROR: Unknown downloadableDocument TYPE!")
            }
        }

}
