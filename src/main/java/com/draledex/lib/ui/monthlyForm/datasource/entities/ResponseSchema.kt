package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Schéma d'une réponse d'une question du Feedback Mensuel.
 */
data class ResponseSchema(
    @Json(name = "idQuestion")
    val idQuestion: Int,

    @Json(name = "value")
    val value: String
)
