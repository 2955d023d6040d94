package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Keep retains this class for JSON parsing; hlsSource is a single object, while the other media
 * fields are lists.
 */
@Keep
data class JwpResourceSchema(
    @Json(name = "mediaId")
    val mediaId: String,
    @Json(name = "images")
    val images: List<JwpImagesSchema>,
    @Json(name = "tracks")
    val tracks: List<JwpTracksSchema>,
    @Json(name = "hlsSource")
    val hlsSource: JwpHlsSourceSchema,
    @Json(name = "videosSources")
    val videosSources: List<JwpVideosSourcesSchema>,
    @Json(name = "audiosSources")
    val audiosSources: List<JwpAudiosSourcesSchema>
)
