/*
 * Holds one video source parsed from JSON and converts it into the domain JwpVideoSource.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpVideoSource
import com.squareup.moshi.Json

data class JwpVideosSourcesSchema(
    @Json(name = "url")
    val url: String,
    @Json(name = "quality")
    val quality: Int
)

/**
 * quality is copied into videoHeight with no conversion, and url passes through as is.
 */
fun JwpVideosSourcesSchema.mapToDomain(): JwpVideoSource =
    JwpVideoSource(url = url, videoHeight = quality)
