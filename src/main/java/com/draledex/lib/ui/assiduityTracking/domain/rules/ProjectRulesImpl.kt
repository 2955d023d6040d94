/*
 * Derives display values for one ProjectAssiduity: a clamped completion percentage, an open or
 * closed state, an assiduity grade and the daily time still needed. The class keeps no state;
 * getProgressState builds on getProgressionInPercent, and the other methods pass raw fields
 * through private threshold helpers.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ProjectRulesImpl : ProjectRules {

    override fun getProjectState(projectAssiduity: ProjectAssiduity): ProjectState {
        return mapToProjectState(remainingDays = projectAssiduity.remainingTimeInDays)
    }

    /**
     * The percentage is rounded before the thresholds apply, so 1h of 300h (0.33%) becomes 0 and
     * reads as NOT_STARTED.
     */
    override fun getProgressState(projectAssiduity: ProjectAssiduity): ProgressState {
        return mapToProgressState(ratio = getProgressionInPercent(projectAssiduity))
    }

    override fun getProgressionInPercent(projectAssiduity: ProjectAssiduity): Int {
        // Double division, e.g. 45h of 60h gives 75. A zero duration gives Infinity, or NaN when no
        // hour is spent either; both end up as 100.
        val ratio = (projectAssiduity.timeSpentInHours * 100.0) /
                projectAssiduity.project.contractualDurationInHours
        // roundToInt turns Infinity into Int.MAX_VALUE, which the clamp below cuts to 100.
        val percent = if (ratio.isNaN()) 100 else ratio.roundToInt()
        return if (percent > 100) 100 else percent
    }

    /**
     * Int divided by Float is Float division, e.g. 40h spent against 50h expected gives 0.8, which
     * is AVERAGE. A zero expectation gives Infinity, which is GOOD, or, with nothing spent, NaN,
     * which fails every comparison and falls to BAD.
     */
    override fun getAssiduity(projectAssiduity: ProjectAssiduity): AssiduityStatus {
        return mapToAssiduityStatus(projectAssiduity.timeSpentInHours/projectAssiduity.expectedProgressionInHours)
    }

    override fun getDailyProgressDurationInMillis(projectAssiduity: ProjectAssiduity): Long {
        // Example: (60 - 20) / 10 days = 4h, which is 14_400_000 ms. Zero remaining days gives
        // Infinity, unless no hour is left either: 0 / 0 is no pace at all, not NaN.
        if (projectAssiduity.project.contractualDurationInHours == projectAssiduity.timeSpentInHours) return 0
        val dailyDurationInHours =  (projectAssiduity.project.contractualDurationInHours -
                projectAssiduity.timeSpentInHours).toFloat() /
                projectAssiduity.remainingTimeInDays
        // Infinity from zero remaining days becomes Long.MAX_VALUE through roundToLong.
        return convertHoursToMillis(hours = dailyDurationInHours)
    }

    override fun getExpectedProgressionInHours(projectAssiduity: ProjectAssiduity): Int {
        // Values under one hour give 0 instead of being rounded, so 0.6h reports 0 while 1.5h
        // rounds to 2.
        return if (projectAssiduity.expectedProgressionInHours < 1) 0
        else projectAssiduity.expectedProgressionInHours.roundToInt()
    }

    private fun mapToProgressState(ratio: Int): ProgressState {
        return when {
            ratio >= 100 -> ProgressState.COMPLETED
            ratio > 0 -> ProgressState.IN_PROGRESS
            else -> ProgressState.NOT_STARTED
        }
    }

    private fun mapToProjectState(remainingDays: Int): ProjectState {
        // Zero and negative remaining days both count as closed.
        return if (remainingDays <= 0) ProjectState.CLOSED
        else ProjectState.OPENED
    }

    private fun mapToAssiduityStatus(ratio: Float): AssiduityStatus {
        return when {
            ratio >= 1 -> AssiduityStatus.GOOD
            ratio >= 0.8 -> AssiduityStatus.AVERAGE
            else -> AssiduityStatus.BAD
        }
    }

    private fun convertHoursToMillis(hours: Float) = (hours * HOUR_TO_MILLIS).roundToLong()

    companion object {
        private const val HOUR_TO_MINUTES = 60L
        private const val MINUTE_TO_SECONDS = 60L
        private const val SECOND_TO_MILLIS = 1_000L
        // Evaluates to 3_600_000 ms per hour.
        private const val HOUR_TO_MILLIS = HOUR_TO_MINUTES * MINUTE_TO_SECONDS * SECOND_TO_MILLIS
    }

}
