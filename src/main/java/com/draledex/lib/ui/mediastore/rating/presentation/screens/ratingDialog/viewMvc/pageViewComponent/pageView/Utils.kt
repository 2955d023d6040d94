/*
 * Looks up the drawable ids for one icon pack's four rating levels by building resource names from
 * the pack index and the level number.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.content.Context

internal class Utils {
    companion object {

        private const val MIN_LEVEL = 1
        private const val MAX_LEVEL = 4

        fun getResIdListByIconsIdx(iconsIdx: Int, context: Context): List<Int> {
            val localResIdList = mutableListOf<Int>()
            val localResources = context.resources

            // Drawable names use a three-digit, zero-padded pack index
            val idxStr = iconsIdx.toString().padStart(3,'0')

            // Levels 1 to 4 fill list positions 0 to 3, so for pack 7 the first name is
            // ipi_007_level_1. getIdentifier yields 0 when no drawable has that name.
            for(lvl in MIN_LEVEL..MAX_LEVEL) {
                localResIdList.add(
                    localResources.getIdentifier(
                    "ipi_${idxStr}_level_$lvl",
                    "drawable",
                    context.packageName))
            }

            return localResIdList
        }
    }
}
