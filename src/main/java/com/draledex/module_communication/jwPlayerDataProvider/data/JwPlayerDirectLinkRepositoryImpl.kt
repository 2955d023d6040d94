/*
 * Serves the repository's link requests by delegating to the remote source. For a download link it
 * packs the type and the optional video quality into a JwpDownloadLinkSchema, passing a null
 * quality through; stream links go out with the resource id alone.
 */
package com.draledex.module_communication.jwPlayerDataProvider.data

import com.draledex.module_communication.jwPlayerDataProvider.data.datasource.JwpDirectLinkRemoteDataSource
import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.module_communication.jwPlayerDataProvider.domain.repo.JwPlayerDirectLinkRepository
import io.reactivex.Single

class JwPlayerDirectLinkRepositoryImpl(private val remote: JwpDirectLinkRemoteDataSource) : JwPlayerDirectLinkRepository {
    override fun getDownloadLink(resourceId: String, type: String, videoQuality: Int?): Single<String> =
        remote.getDownLoadLink(resourceId, JwpDownloadLinkSchema(type, videoQuality))

    override fun getStreamLink(resourceId: String): Single<String> = remote.getStreamLink(resourceId)
}
