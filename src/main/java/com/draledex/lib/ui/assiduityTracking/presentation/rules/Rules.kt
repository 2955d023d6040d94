/*
 * Holds presentation helpers for attendance: wrappers for formatted text, the colour resource for
 * each attendance status, and the split of a millisecond count into whole hours and leftover
 * minutes.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

import androidx.annotation.ColorRes
import com.draledex.lib.ui.assiduityTracking.domain.rules.AssiduityStatus
import com.studilib.R

interface FormattedDate {
    val value: String
}

interface FormattedFormations {
    val value: String
}

/** The colour, as a resource, that shows an attendance status. */
interface AssiduityStatusColor {
    @get:ColorRes
    val value: Int
}

data class DefaultAssiduityStatusColor(private val status: AssiduityStatus) : AssiduityStatusColor {
    override val value: Int = when (status) {
        AssiduityStatus.GOOD -> R.color.assiduity_good
        AssiduityStatus.AVERAGE -> R.color.assiduity_average
        AssiduityStatus.BAD -> R.color.assiduity_bad
    }
}

interface DurationGenerator {
    fun fromMillis(millis: Long): Duration
}

/** Whole hours and the minutes left over, e.g. 5_400_000 ms gives 1 h 30. */
class DefaultDurationGenerator : DurationGenerator {
    /**
     * Integer division truncates, so 5_399_999 ms gives 1 h 29 and never rounds up; a negative
     * count gives negative parts, e.g. -5_400_000 gives -1 h -30.
     */
    override fun fromMillis(millis: Long): Duration =
        Duration((millis / HOUR).toInt(), ((millis % HOUR) / MINUTE).toInt())

    private companion object {
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
    }
}
