package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Classe de schématisation du modèle [Error].
 */
data class ErrorSchema(
    @Json(name = "code")
    val code: String = "",
    @Json(name = "message")
    val message: String = ""
)
