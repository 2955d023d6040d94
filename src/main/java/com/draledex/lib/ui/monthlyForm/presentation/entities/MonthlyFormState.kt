/*
 * Outcomes of the monthly form, made Parcelable through kotlinx.parcelize.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class MonthlyFormState: Parcelable {
    FAILED,
    CANCELLED,
    SUCCESS;
}
