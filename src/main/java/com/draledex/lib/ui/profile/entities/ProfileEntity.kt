/*
 * Gson model that reads the JSON "body" field into guuid.
 */
package com.draledex.lib.ui.profile.entities

import com.google.gson.annotations.SerializedName

data class ProfileEntity(
    @SerializedName("body")
    val guuid: String
)
