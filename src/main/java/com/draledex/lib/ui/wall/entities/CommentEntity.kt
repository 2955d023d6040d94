/*
 * Gson model for a comment: its text plus a file value that may be null.
 */
package com.draledex.lib.ui.wall.entities

import com.google.gson.annotations.SerializedName

data class CommentEntity(
    @SerializedName("CommentText")
    val Comment: String,
    @SerializedName("file")
    val file: String?
)
