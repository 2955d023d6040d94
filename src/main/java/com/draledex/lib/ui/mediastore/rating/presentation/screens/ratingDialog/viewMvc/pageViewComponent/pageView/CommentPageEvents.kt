package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

/**
 * Events of the comment page: the comment as typed.
 */
interface CommentPageEvents : PageEvents {
    fun onCommentTextChanged(comment: String)
}
