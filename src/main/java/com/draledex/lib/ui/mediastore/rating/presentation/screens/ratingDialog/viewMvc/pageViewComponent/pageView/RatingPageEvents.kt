package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

/**
 * The events of all four rating pages, as the pager component listens to them.
 */
interface RatingPageEvents : SatisfactionPageEvents, DifficultyPageEvents, DurationPageEvents, CommentPageEvents
