package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

/**
 * The part of a rating the comment page edits.
 */
interface UserCommentRating {
    var mComment: String
}
