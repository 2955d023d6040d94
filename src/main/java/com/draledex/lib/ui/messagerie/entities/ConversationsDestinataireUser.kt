/*
 * Holds one recipient's numeric id, as listed in Content.userIdList.
 */
package com.draledex.lib.ui.messagerie.entities

data class ConversationsDestinataireUser(
    val id: Int
)
