/*
 * Outcome of a push: a status, an optional error, and a source that defaults to SD_UNKNOWN.
 */
package com.draledex.lib.ui.monthlyForm.data

data class PushedData(
    val status: Status,
    val error: Error? = null,
    val source: SourceData = SourceData.SD_UNKNOWN
)
