/*
 * Bundles a project's detail values for assiduity tracking: formations, financer, contractual,
 * done and expected hours, a daily progress duration, and separate completed and closed flags.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.model

import com.draledex.lib.ui.assiduityTracking.presentation.rules.Duration
import com.draledex.lib.ui.assiduityTracking.presentation.rules.FormattedFormations

/**
 * Completion and closure are kept as two independent booleans, so any combination of the two can
 * be represented.
 */
data class ProjectAssiduityItemDetails(
    val projectId: Int,
    val formations: FormattedFormations,
    val financer: String,
    val contractualDurationInHours: Int,
    val progressDurationInHours: Int,
    val expectedProgressionInHours: Int,
    val dailyProgressDuration: Duration,
    val isProjectCompleted: Boolean,
    val isProjectClosed: Boolean,
)
