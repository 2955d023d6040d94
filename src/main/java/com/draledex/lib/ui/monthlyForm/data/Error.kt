/*
 * Pairs a numeric error code with an optional message, which defaults to null.
 */
package com.draledex.lib.ui.monthlyForm.data

data class Error(
    val code: Int,
    val message: String? = null
)
