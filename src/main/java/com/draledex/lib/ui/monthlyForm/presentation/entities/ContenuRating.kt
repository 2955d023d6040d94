/*
 * Pairs an id with a rate level that can change after creation.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class ContenuRating(
  val id: Int,
  var level: MonthlyFormRateLevel
)
