/*
 * Moshi maps a JSON object's "kind" and "url" keys onto this immutable track value.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

data class JwpTracksSchema(
    @Json(name = "kind")
    val kind: String,
    @Json(name = "url")
    val url: String
)
