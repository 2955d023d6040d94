/*
 * Describes the JSON object for one project's assiduity for Moshi, with each property bound to its
 * key and both dates kept as raw strings for mapToDomain to convert.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.model

import com.squareup.moshi.Json

data class ProjectAssiduitySchema(
    @Json(name = "projectId") val projectId: Int,
    @Json(name = "doneHours") val doneHours: Int,
    @Json(name = "totalHours") val totalHours: Int,
    @Json(name = "begin") val begin: String,
    @Json(name = "end") val end: String,
    @Json(name = "financer") val financer: String,
    @Json(name = "units") val units: List<String>,
    @Json(name = "remainingDays") val remainingDays: Int,
    @Json(name = "plannedProgressionHours") val plannedProgressionHours: Float,
)
