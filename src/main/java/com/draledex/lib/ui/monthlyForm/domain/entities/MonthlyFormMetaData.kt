/*
 * Pairs the flag that decides whether the form is shown with the currently released form.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class MonthlyFormMetaData(val showForm: Boolean
                               , val currentReleasedForm: MonthlyFormRelease)
