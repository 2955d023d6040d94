/*
 * Defines the five rating levels shared by the rating screens, and converts stored integers back
 * into those levels.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common

class DialogRatingHelper {

    enum class ModuleRateLevelType {
        MRT_NONE,
        MRT_VERY_UNSATISFIED,
        MRT_UNSATISFIED,
        MRT_SATISFIED,
        MRT_VERY_SATISFIED
    }

    companion object {
        const val TAG_RATING_DIALOG_FRAGMENT = "TAG_RATING_DIALOG_FRAGMENT "

        /**
         * Integers 0 to 4 map to the constants in declaration order, so each value equals that
         * constant's ordinal. For example, 3 gives MRT_SATISFIED. Any other value throws a
         * RuntimeException.
         */
        fun getModuleRateTypeFromInt(rate: Int): ModuleRateLevelType = when (rate) {
            0 -> ModuleRateLevelType.MRT_NONE
            1 -> ModuleRateLevelType.MRT_VERY_UNSATISFIED
            2 -> ModuleRateLevelType.MRT_UNSATISFIED
            3 -> ModuleRateLevelType.MRT_SATISFIED
            4 -> ModuleRateLevelType.MRT_VERY_SATISFIED
            else -> throw RuntimeException("**** Error - getModuleRateTypeFromInt() : Unknown ModuleRateType = $rate")
        }
    }
}
