/*
 * Satisfaction levels for monthly-form ratings, with a lookup from stored integers; MFL_NONE is
 * the unrated value.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

enum class MonthlyFormRateLevel {
    MFL_NONE,
    MFL_VERY_UNSATISFIED,
    MFL_UNSATISFIED,
    MFL_SATISFIED,
    MFL_VERY_SATISFIED,
    MFL_EXCELLENT;

    companion object {
        /**
         * Acts as the inverse of ordinal for 0..5, e.g. 3 gives MFL_SATISFIED; -1 also means
         * unrated, and any other number throws.
         */
        fun getRateTypeFromInt(ratingType: Int) =
            when (ratingType) {
                0 -> MFL_NONE
                -1 -> MFL_NONE
                1 -> MFL_VERY_UNSATISFIED
                2 -> MFL_UNSATISFIED
                3 -> MFL_SATISFIED
                4 -> MFL_VERY_SATISFIED
                5 -> MFL_EXCELLENT
                else -> throw RuntimeException("**** Error - MonthlyFormHelper.getRateTypeFromInt() : Unknown MonthlyFormRateLevel = $ratingType")
            }
    }
}
