/*
 * The remote calls that give a resource's download link, chosen by the schema, and its stream
 * link, each as a Single.
 */
package com.draledex.module_communication.jwPlayerDataProvider.data.datasource

import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import io.reactivex.Single

interface JwpDirectLinkRemoteDataSource {
    fun getDownLoadLink(resourceId: String, jwpDownloadLinkSchema: JwpDownloadLinkSchema): Single<String>

    fun getStreamLink(resourceId: String): Single<String>
}
