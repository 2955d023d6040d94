/*
 * Client details a form carries: app code version and OS name.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormSource {
    val appCodeVersion: String
    val osName: String
}
