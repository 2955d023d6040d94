package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * The difficulty page with still pictures.
 */
class NoAnimDifficultyRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : DifficultyRatingPageViewMvc(inflater, container, resourceIdList)
