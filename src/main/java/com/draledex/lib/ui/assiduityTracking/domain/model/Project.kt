/*
 * Domain data for one project: contract period, hour budget, financer and units.
 */
package com.draledex.lib.ui.assiduityTracking.domain.model

data class Project(
    val id: Int,
    val startDate: Long,
    val endDate: Long,
    val contractualDurationInHours: Int,
    val financer: String,
    val units: List<String>,
)
