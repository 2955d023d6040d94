/*
 * Resolves the comment page's view. Each call builds a new CommentPageViewMvc in the given
 * container.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.comments.CommentPageViewMvc

/**
 * The comment page has a single variant.
 */
class CommentAbTStrategyResolver(
    private val ratingUIConfig: RatingUiConfig
) : AbTestingStrategyResolver {
    /**
     * The return type is narrowed to CommentPageViewMvc, so callers holding this class need no
     * cast.
     */
    override fun getViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): CommentPageViewMvc =
        CommentPageViewMvc(layoutInflater, container)
}
