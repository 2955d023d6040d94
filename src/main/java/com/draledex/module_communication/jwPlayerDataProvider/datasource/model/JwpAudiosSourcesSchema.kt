/*
 * Moshi model for one audio source, kept intact under shrinking by @Keep.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class JwpAudiosSourcesSchema(
    @Json(name = "url")
    val url: String
)
