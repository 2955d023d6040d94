package com.draledex.lib.ui.mediastore.rating.datasource.remote

import com.draledex.lib.ui.mediastore.rating.datasource.entities.GlobalRatingModuleSchema
import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Sends a rating; the answer carries the resource's new average and count.
 */
interface PushUserRatingApi {
    @POST
    fun pushUserRating(@Url url: String, @Body body: UserRatingSchema, @Header("Authorization") token: String): Call<GlobalRatingModuleSchema>
}
