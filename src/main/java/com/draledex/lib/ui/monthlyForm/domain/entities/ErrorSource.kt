/*
 * Origin of a monthly form error; NONE stands for no error.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

enum class ErrorSource {
    NONE,
    SERVER,
    UNKNOWN
}
