/*
 * Gson-mapped answer payload: text content, attached file strings, and a certify flag that
 * defaults to false.
 */
package com.draledex.lib.ui.forum.entities

import com.google.gson.annotations.SerializedName

data class AnswerEntity(
    @SerializedName("Content")
    val content: String,
    @SerializedName("Files")
    val files: List<String>,
    @SerializedName("Certify")
    var certify: Boolean = false
)
