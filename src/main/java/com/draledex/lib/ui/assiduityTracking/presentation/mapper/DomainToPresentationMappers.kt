package com.draledex.lib.ui.assiduityTracking.presentation.mapper

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProgressState
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectState
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultAssiduityStatusColor
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultFormattedDate
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultFormattedFormations
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator
import java.util.Date

/**
 * This mapper provide the data needed to display the parent view of expandable adapter according
 * the given rules.
 *
 * @param projectRules rules needed for mapping
 */
fun ProjectAssiduity.mapToProjectAssiduityItem(projectRules: ProjectRules) =
    ProjectAssiduityItem(
        project.id,
        projectRules.getProgressionInPercent(this),
        DefaultAssiduityStatusColor(projectRules.getAssiduity(this)),
        remainingTimeInDays,
        DefaultFormattedDate(Date(project.startDate)),
        DefaultFormattedDate(Date(project.endDate)),
        projectRules.getProjectState(this) == ProjectState.CLOSED
    )

/**
 * This mapper provide the data needed to display the child item of expandable adapter view according
 * the given rules.
 *
 * @param projectRules rules needed for mapping
 * @param durationGenerator formats the daily progress duration
 */
fun ProjectAssiduity.mapToProjectAssiduityItemDetails(
    projectRules: ProjectRules,
    durationGenerator: DurationGenerator
) =
    ProjectAssiduityItemDetails(
        project.id,
        DefaultFormattedFormations(project.units),
        project.financer,
        project.contractualDurationInHours,
        timeSpentInHours,
        projectRules.getExpectedProgressionInHours(this),
        durationGenerator.fromMillis(projectRules.getDailyProgressDurationInMillis(this)),
        projectRules.getProgressState(this) == ProgressState.COMPLETED,
        projectRules.getProjectState(this) == ProjectState.CLOSED
    )
