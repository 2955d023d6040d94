/*
 * Gets a download link or a stream link of a resource, each emitted by a Single.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain.repo

import io.reactivex.Single

interface JwPlayerDirectLinkRepository {
    fun getDownloadLink(resourceId: String, type: String, videoQuality: Int?): Single<String>

    fun getStreamLink(resourceId: String): Single<String>
}
