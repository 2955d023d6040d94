package com.draledex.lib.ui.monthlyForm.data

/**
 * Data is null on errors; the error defaults to null and the source to SD_UNKNOWN.
 */
data class RequestedData<DataType>(
    val status: Status,
    val data: DataType?,
    val error: Error? = null,
    val source: SourceData = SourceData.SD_UNKNOWN
)
