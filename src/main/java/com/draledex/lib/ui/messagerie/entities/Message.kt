/*
 * Holds a single message's text; with no SerializedName, Gson uses the key body.
 */
package com.draledex.lib.ui.messagerie.entities

data class Message(
    val body: String
)
