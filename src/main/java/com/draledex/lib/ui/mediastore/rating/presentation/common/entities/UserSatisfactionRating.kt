package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType

/**
 * The part of a rating the satisfaction page edits.
 */
interface UserSatisfactionRating {
    var mSatisfactionLevel: ModuleRateLevelType
}
