/*
 * Retrofit declaration of a multipart POST to a per-call URL, with the key as a query parameter, a
 * caller-set User-Agent and a list-of-integers response.
 */
package com.draledex.lib.ui.doorbell

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface UploadLogApi {

    @Multipart
    @POST
    fun upload(@Url url: String, @Part file: MultipartBody.Part, @Query("key") appKey: String, @Header("User-Agent") userAgent: String): Call<List<Int>>
}
