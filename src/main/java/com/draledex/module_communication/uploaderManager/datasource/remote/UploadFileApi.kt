/*
 * A Retrofit multipart POST to a URL given by the caller, with the token as the Authorization
 * header and a prepared file part. The answer is read as an UploaderTaskResult.
 */
package com.draledex.module_communication.uploaderManager.datasource.remote

import io.reactivex.Single
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadFileApi {
    @Multipart
    @POST
    fun uploadFile(
        @Url url: String,
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part
    ): Single<UploaderTaskResult>
}
