package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

/**
 * The part of a rating the duration page edits.
 */
interface UserDurationRating {
    var mHoursSpent: Int
    var mMinutesSpent: Int
}
