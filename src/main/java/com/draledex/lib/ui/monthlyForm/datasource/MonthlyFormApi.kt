/*
 * Retrofit calls for the monthly form. Each call takes the full request URL and the Authorization
 * header value from the caller. Metadata arrives parsed, while a push yields the raw Response with
 * no body.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface MonthlyFormApi {

    @GET
    fun fetchFormMetadata(@Url url: String, @Header("Authorization") token: String): Single<MonthlyFormMetadataSchema>

    @POST
    fun pushUserForm(@Url url: String, @Body body: MonthlyFormSchema, @Header("Authorization") token: String): Single<Response<Unit>>
}
