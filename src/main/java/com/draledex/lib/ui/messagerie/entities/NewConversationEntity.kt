/*
 * Payload for a new conversation: a nested Content plus file strings, turned into JSON by the
 * toJson extension.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class NewConversationEntity(
    @SerializedName("content")
    val content: Content,
    @SerializedName("files")
    val files: List<String>
)
