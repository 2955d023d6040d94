/*
 * Moshi model for one media resource with its images, tracks, single HLS source, and video and
 * audio sources. mapToDomain builds a JwpResource by running each nested schema through its own
 * mapToDomain.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import androidx.annotation.Keep
import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource
import com.squareup.moshi.Json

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

/**
 * The caller supplies resourceId, which the schema lacks. The one HLS source becomes a one-item
 * list. thumbnailsUrl is the url of the first track whose kind is "thumbnails", or an empty string
 * if there is none; for tracks [captions, thumbnails] it takes the second.
 */
fun JwpResourceSchema.mapToDomain(resourceId: String) = JwpResource(
    resourceId = resourceId,
    mediaId = mediaId,
    streamSources = listOf(hlsSource.mapToDomain()),
    videoSources = videosSources.map { it.mapToDomain() },
    audioSources = audiosSources.map { it.mapToDomain() },
    imagePosters = images.map { it.mapToDomain() },
    thumbnailsUrl = tracks.find { it.kind == "thumbnails" }?.url ?: ""
)
