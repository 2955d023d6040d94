/*
 * Formats the wrapped Date once, at construction, into a day/month/year string held in value,
 * using SimpleDateFormat's default locale and time zone.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

import java.text.SimpleDateFormat
import java.util.Date

data class DefaultFormattedDate constructor(private val date: Date) : FormattedDate {

    companion object {
        // DD/MM/YYYY Format
        private const val DATE_FORMAT_PATTERN: String = "dd/MM/yyyy"
    }

    override val value: String = date.let(::formatDate)

    private fun formatDate(date: Date): String {
        val dateFormat = SimpleDateFormat(DATE_FORMAT_PATTERN)
        return dateFormat.format(date)
    }
}
