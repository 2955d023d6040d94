package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

/**
 * A page of the rating dialog.
 */
interface RatingPageViewMvc<L : PageEvents> : PageViewMvc<L>
