/*
 * Retrofit endpoint that reads the user's last rating of a resource version.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/**
 * The user's last rating of a resource version.
 */
interface FetchRatingApi {
    @GET
    fun fetchUserRating(@Url url: String, @Header("Authorization") token: String): Call<UserRatingSchema>
}
