/*
 * Turns a NewConversationEntity into a JSON string, using a new default Gson instance on each
 * call.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.Gson

fun NewConversationEntity.toJson():String{
    return Gson().toJson(this)
}
