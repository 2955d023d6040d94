/*
 * Bundles the values one project shows for assiduity tracking: progression as a percentage, a
 * status colour, remaining days, formatted begin and end dates, and whether the project is closed.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.model

import com.draledex.lib.ui.assiduityTracking.presentation.rules.AssiduityStatusColor
import com.draledex.lib.ui.assiduityTracking.presentation.rules.FormattedDate

data class ProjectAssiduityItem(
    val projectId: Int,
    val progressionInPercent: Int,
    val assiduityStatusColor: AssiduityStatusColor,
    val remainingDays: Int,
    val beginDate: FormattedDate,
    val endDate: FormattedDate,
    val isProjectClosed: Boolean,
)
