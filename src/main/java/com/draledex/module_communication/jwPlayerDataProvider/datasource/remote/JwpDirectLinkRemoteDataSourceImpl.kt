/*
 * Builds full request URLs for a resource's download and stream links and passes each to the API
 * with the stored token, returning the link as a deferred Single.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.remote

import com.draledex.module_communication.jwPlayerDataProvider.data.datasource.JwpDirectLinkRemoteDataSource
import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema

import io.reactivex.Single

class JwpDirectLinkRemoteDataSourceImpl(
    private val api: JwPlayerResourceApi,
    private val baseUrl: String,
    private val downloadLinkEndPoint: String,
    private val streamLinkEndPoint: String,
    private val token: String
) : JwpDirectLinkRemoteDataSource {

    override fun getDownLoadLink(
        resourceId: String,
        jwpDownloadLinkSchema: JwpDownloadLinkSchema
    ): Single<String> {
        // The endpoint is a format pattern that resourceId fills, e.g. "media/%s/dl" with "abc"
        // gives "media/abc/dl"; baseUrl is prefixed with no separator added.
        val endPoint = String.format(downloadLinkEndPoint, resourceId)
        return api.fetchJwpDownloadLink(baseUrl + endPoint, jwpDownloadLinkSchema, token)
    }

    override fun getStreamLink(resourceId: String): Single<String> {
        // Builds the URL the same way as the download link, but this request sends no body.
        val endPoint = String.format(streamLinkEndPoint, resourceId)
        return api.fetchHlsLink(baseUrl + endPoint, token)
    }
}
