package com.draledex.lib.ui.assiduityTracking.domain.rules

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

/** What a project's attendance says: its state, progress, pace and status. */
interface ProjectRules {
    fun getProjectState(projectAssiduity: ProjectAssiduity): ProjectState
    fun getProgressState(projectAssiduity: ProjectAssiduity): ProgressState
    fun getProgressionInPercent(projectAssiduity: ProjectAssiduity): Int
    fun getAssiduity(projectAssiduity: ProjectAssiduity): AssiduityStatus
    fun getDailyProgressDurationInMillis(projectAssiduity: ProjectAssiduity): Long
    fun getExpectedProgressionInHours(projectAssiduity: ProjectAssiduity): Int
}

enum class ProjectState { OPENED, CLOSED }

enum class ProgressState { NOT_STARTED, IN_PROGRESS, COMPLETED }

/** The hours done against the hours expected by now. */
enum class AssiduityStatus { GOOD, AVERAGE, BAD }
