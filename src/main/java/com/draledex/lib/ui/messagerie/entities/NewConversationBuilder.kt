package com.draledex.lib.ui.messagerie.entities

/**
 * Builds the body of a new conversation: its subject, first message, recipients and attached
 * files' guuids.
 */
class NewConversationBuilder {
    private var subject = ""
    private var message = ""
    private var usersId: List<Int> = emptyList()
    private var guuids: List<String> = emptyList()

    fun subject(subject: String) = apply { this.subject = subject }

    fun message(message: String) = apply { this.message = message }

    fun usersId(usersId: List<Int>) = apply { this.usersId = usersId }

    fun guuids(guuids: List<String>) = apply { this.guuids = guuids }

    fun build() = NewConversationEntity(
        Content(subject, listOf(Message(message)), userIdList = usersId.map { ConversationsDestinataireUser(it) }),
        guuids
    )
}
