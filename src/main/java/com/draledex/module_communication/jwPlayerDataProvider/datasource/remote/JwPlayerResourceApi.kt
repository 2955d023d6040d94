/*
 * Retrofit calls that fetch a JW Player resource, its download link and its HLS link. Each call
 * takes the full request URL and an Authorization header value from the caller.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.remote

import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.module_communication.jwPlayerDataProvider.datasource.model.JwpResourceSchema
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface JwPlayerResourceApi {
    @GET
    fun fetchJwpResource(@Url url: String, @Header("Authorization") token: String): Single<JwpResourceSchema>

    /** The answer is the link as a JSON string. */
    @POST
    fun fetchJwpDownloadLink(
        @Url url: String,
        @Body jwpDownloadLinkSchema: JwpDownloadLinkSchema,
        @Header("Authorization") token: String
    ): Single<String>

    @POST
    fun fetchHlsLink(@Url url: String, @Header("Authorization") token: String): Single<String>
}
