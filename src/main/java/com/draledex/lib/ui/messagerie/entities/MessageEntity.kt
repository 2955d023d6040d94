/*
 * Pairs message text with a list of file strings, serialized under the keys content and files.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class MessageEntity(
    @SerializedName("content")
    val content: String,
    @SerializedName("files")
    val files: List<String>
)
