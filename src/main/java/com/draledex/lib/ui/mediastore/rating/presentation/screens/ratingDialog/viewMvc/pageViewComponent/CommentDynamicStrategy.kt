/*
 * Maps a satisfaction rating and a difficulty rating to one of three face types. getAverageLevel
 * reduces the two ratings to one number from their enum ordinals and treats MRT_NONE as absent.
 * getStrategyFace maps that number to a face, and get is the only public entry point.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper

class CommentDynamicStrategy(
    private val satisfactionLevel: DialogRatingHelper.ModuleRateLevelType,
    private val difficultyLevel: DialogRatingHelper.ModuleRateLevelType
) {
    enum class ViewFaceType {
        VFT_NEUTRAL_FACE,
        VFT_HAPPY_FACE,
        VFT_SAD_FACE
    }

    fun get(): ViewFaceType {
        return getStrategyFace()
    }

    private fun getStrategyFace(): ViewFaceType {
        // An average of 4 gives happy, 1 or 2 gives sad, and 0 or any other value gives neutral.
        // At 3 both raw ordinals are checked, so ordinals 4 and 2 average to 3 but still give sad.
        return when (getAverageLevel()) {
            4 -> {
                ViewFaceType.VFT_HAPPY_FACE
            }
            3 -> {
                if( (difficultyLevel.ordinal >= 3)
                  &&(satisfactionLevel.ordinal >= 3)) {
                    ViewFaceType.VFT_NEUTRAL_FACE
                } else {
                    // default value
                    ViewFaceType.VFT_SAD_FACE
                }
            }
            in 1..2 -> ViewFaceType.VFT_SAD_FACE
            else -> ViewFaceType.VFT_NEUTRAL_FACE
        }
    }

    /**
     * When exactly one rating is MRT_NONE, the other's ordinal is used alone. Otherwise the sum is
     * integer-divided, so ordinals 4 and 3 give 3.
     */
    private fun getAverageLevel(): Int {
        return when {
            satisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE &&
            difficultyLevel != DialogRatingHelper.ModuleRateLevelType.MRT_NONE -> difficultyLevel.ordinal

            difficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE &&
            satisfactionLevel != DialogRatingHelper.ModuleRateLevelType.MRT_NONE -> satisfactionLevel.ordinal

            difficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE &&
            satisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE -> 0

            else -> ((satisfactionLevel.ordinal + difficultyLevel.ordinal) / 2)
        }
    }
}
