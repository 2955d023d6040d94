/*
 * Identifies the app as the form's source, with osName fixed to "ANDROID".
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class AppMonthlyFormSource(override val appCodeVersion: String) : MonthlyFormSource {
    override val osName = "ANDROID"
}
