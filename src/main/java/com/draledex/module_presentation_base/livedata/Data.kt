/*
 * Holds a request's status with optional data, error and source, all mutable; responseType only
 * mirrors status.
 */
package com.draledex.module_presentation_base.livedata

data class Data<RequestData> (var status : DataStatus, var data : RequestData? = null, var error: Error? = null, var source: SourceData = SourceData.SD_UNKNOWN) {
    val responseType : DataStatus get() = status
}
