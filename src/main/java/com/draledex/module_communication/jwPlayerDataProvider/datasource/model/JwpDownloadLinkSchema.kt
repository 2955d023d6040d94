/*
 * Moshi model for a download link; videoQuality defaults to null when absent.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

data class JwpDownloadLinkSchema(
    @Json(name = "type")
    val type: String,
    @Json(name = "videoQuality")
    val videoQuality: Int? = null
)
