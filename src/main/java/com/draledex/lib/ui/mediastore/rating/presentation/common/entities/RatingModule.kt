package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

/**
 * A whole rating: what each of the four pages edits.
 */
interface RatingModule : UserCommentRating, UserDurationRating, UserSatisfactionRating, UserDifficultyRating
