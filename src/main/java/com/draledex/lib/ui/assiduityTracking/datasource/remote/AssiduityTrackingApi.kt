/*
 * Declares the Retrofit call that fetches the project attendance schemas: a GET on a full address
 * given with each call, with the Authorization header passed in by the caller.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.remote

import com.draledex.lib.ui.assiduityTracking.datasource.model.ProjectAssiduitySchema
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface AssiduityTrackingApi {
    @GET
    fun get(@Url url: String, @Header("Authorization") token: String): Single<List<ProjectAssiduitySchema>>
}
