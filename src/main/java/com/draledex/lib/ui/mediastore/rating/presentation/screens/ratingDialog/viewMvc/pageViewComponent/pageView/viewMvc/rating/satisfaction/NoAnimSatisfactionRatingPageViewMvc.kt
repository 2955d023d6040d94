package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * The satisfaction page with still pictures.
 */
class NoAnimSatisfactionRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : SatisfactionRatingPageViewMvc(inflater, container, resourceIdList)
