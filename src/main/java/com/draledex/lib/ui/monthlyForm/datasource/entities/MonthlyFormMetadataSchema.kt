package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Schéma permettant de modéliser les métadonnées d'un Feedback Mensuel.
 */
class MonthlyFormMetadataSchema(
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "version")
    val version: Int = -1,
    @Json(name = "libelle")
    val libelle: String = "",
    @Json(name = "show")
    val show: Boolean = false,
    @field:Json(name = "code")
    val codeError: String = "",
    @field:Json(name = "message")
    val messageError: String = ""
)
