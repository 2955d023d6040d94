/*
 * Call outcome. The repositories map FAILED to server errors and ERROR to unknown ones.
 */
package com.draledex.lib.ui.monthlyForm.data

enum class Status {
    SUCCESS,
    FAILED,
    ERROR
}
