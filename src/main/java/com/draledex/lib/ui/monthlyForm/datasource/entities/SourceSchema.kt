package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Schéma permettant de décrire la source des informations utilisées dans un Feedback Mensuel.
 */
data class SourceSchema(
    @Json(name = "name")
    val name: String,

    @Json(name = "version")
    val version: String
)
