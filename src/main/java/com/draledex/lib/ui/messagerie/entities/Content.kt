/*
 * Gson model of a conversation's content: its subject, messages, read-only flag, priority and
 * recipient ids, each mapped to a JSON key by SerializedName.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("subject")
    val subject: String,
    @SerializedName("Messages")
    val messages: List<Message>,
    @SerializedName("readOnly")
    val readOnly: Boolean = false,
    @SerializedName("priorite")
    val priority: Int = 0,
    @SerializedName("Conversations_destinataire_user")
    val userIdList: List<ConversationsDestinataireUser>,
)
