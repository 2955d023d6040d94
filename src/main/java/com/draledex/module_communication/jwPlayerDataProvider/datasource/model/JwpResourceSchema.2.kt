package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpResource

/**
 * The id comes from the caller; the preview is the first "thumbnails" track's URL, else empty.
 */
fun JwpResourceSchema.mapToDomain(resourceId: String) = JwpResource(
    id = resourceId,
    mediaId = mediaId,
    hlsLink = listOf(hlsSource.mapToDomain()),
    videoSource = videosSources.map { it.mapToDomain() },
    audioSource = audiosSources.map { it.mapToDomain() },
    imageSources = images.map { it.mapToDomain() },
    previewImageLink = tracks.find { it.kind == "thumbnails" }?.url ?: ""
)
