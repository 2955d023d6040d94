/*
 * Maps the JSON schema to the domain model by renaming fields and turning the begin and end
 * strings into epoch milliseconds.
 */
@file:JvmName("ProjectAssiduitySchemaKt")

package com.draledex.lib.ui.assiduityTracking.datasource.model

import com.draledex.lib.ui.assiduityTracking.domain.model.Project
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import java.sql.Date

/**
 * Hours and days pass through unchanged. For a value such as yyyy-mm-ddThh:mm:ss, Date.valueOf
 * parses only yyyy-mm-dd at local midnight and throws on any other format.
 */
fun ProjectAssiduitySchema.mapToDomain() =
    ProjectAssiduity(
        project = Project(
            id = projectId,
            startDate = convertStringDateToMilliSeconds(begin),
            endDate = convertStringDateToMilliSeconds(end),
            contractualDurationInHours = totalHours,
            financer = financer,
            units = units,
        ),
        expectedProgressionInHours = plannedProgressionHours,
        remainingTimeInDays = remainingDays,
        timeSpentInHours = doneHours,
    )

// Only the date part before "T" is parsed; any time part is dropped
private fun convertStringDateToMilliSeconds(date: String) =
    Date.valueOf(
        date.split("T").first()
    ).time
