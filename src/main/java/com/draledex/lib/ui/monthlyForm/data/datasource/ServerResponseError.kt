package com.draledex.lib.ui.monthlyForm.data.datasource

/**
 * Error codes of the monthly form calls: the server sends its own codes as digit strings; the
 * others stand for failures found on this side. PF_UNEXPECTED_ERROR also serves as an HTTP status.
 */
enum class ServerResponseError(val code: Int) {
    PF_UNEXPECTED_ERROR(520),
    PF_UNKNOWN(-1),
    PF_FORM_ALREADY_SUBMITTED(1001),
    FMF_UNEXPECTED_ERROR(521),
    FMF_UNKNOWN(-2)
}
