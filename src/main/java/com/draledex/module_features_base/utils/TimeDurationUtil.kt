package com.draledex.module_features_base.utils

import java.util.concurrent.TimeUnit

/**
 * Splits a duration in milliseconds into hours and minutes.
 */
object TimeDurationUtil {
    fun hoursOf(duration: Long): Int = TimeUnit.MILLISECONDS.toHours(duration).toInt()

    /** The minutes past the last whole hour. */
    fun minutesInHourOf(duration: Long): Int = (TimeUnit.MILLISECONDS.toMinutes(duration) % 60).toInt()

    /** The whole duration in minutes. */
    fun minutesOf(duration: Long): Int = TimeUnit.MILLISECONDS.toMinutes(duration).toInt()
}
