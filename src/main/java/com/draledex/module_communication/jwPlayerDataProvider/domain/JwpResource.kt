/*
 * Bundles a resource ID and media ID with stream, video, audio and poster source lists and one
 * thumbnails URL.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain

data class JwpResource(
    val resourceId: String,
    val mediaId: String,
    val streamSources: List<JwpStreamSource>,
    val videoSources: List<JwpVideoSource>,
    val audioSources: List<JwpAudioSource>,
    val imagePosters: List<JwpImagePosterSource>,
    val thumbnailsUrl: String,
)
