/*
 * Pairs a project with the hour and day figures that ProjectRulesImpl evaluates.
 */
package com.draledex.lib.ui.assiduityTracking.domain.model

data class ProjectAssiduity(
    val project: Project,
    val timeSpentInHours: Int,
    val remainingTimeInDays: Int,
    val expectedProgressionInHours: Float
)
