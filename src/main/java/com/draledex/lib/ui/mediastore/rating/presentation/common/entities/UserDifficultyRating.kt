package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType

/**
 * The part of a rating the difficulty page edits.
 */
interface UserDifficultyRating {
    var mDifficultyLevel: ModuleRateLevelType
}
