/*
 * Tools-section rating: an id plus a level that can be changed later.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class ToolsRating(
    val id: Int,
    var level: MonthlyFormRateLevel
)
