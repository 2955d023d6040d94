/*
 * Gson model for a post: body text, workgroup ids, file strings and a notify flag that defaults to
 * true.
 */
package com.draledex.lib.ui.wall.entities

import com.google.gson.annotations.SerializedName

data class PostEntity(
    @SerializedName("Body")
    val body: String,
    @SerializedName("workgroups")
    val workgroups: List<Int>,
    @SerializedName("files")
    val files: List<String>,
    @SerializedName("notity")
    val notify: Boolean = true
)
