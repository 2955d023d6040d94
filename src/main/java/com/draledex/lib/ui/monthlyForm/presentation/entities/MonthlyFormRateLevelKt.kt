/*
 * Maps each rate level to its French label for display; the when is exhaustive, so adding a level
 * requires a label here.
 */
@file:JvmName("MonthlyFormRateLevelKt")

package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.content.Context

fun MonthlyFormRateLevel.levelToString(context: Context) =
    when (this) {
        // Unrated shows as empty text.
        MonthlyFormRateLevel.MFL_NONE -> ""
        MonthlyFormRateLevel.MFL_VERY_UNSATISFIED -> "Pas du tout satisfait"
        MonthlyFormRateLevel.MFL_UNSATISFIED -> "Pas satisfait"
        MonthlyFormRateLevel.MFL_SATISFIED -> "Moyennement satisfait"
        MonthlyFormRateLevel.MFL_VERY_SATISFIED -> "Satisfait"
        MonthlyFormRateLevel.MFL_EXCELLENT -> "Très satisfait"
    }
