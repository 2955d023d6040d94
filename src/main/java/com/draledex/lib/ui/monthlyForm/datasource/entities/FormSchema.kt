package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Schéma d'une Form.
 */
data class FormSchema(
    @Json(name = "id")
    val id: Int,

    @Json(name = "version")
    val version: Int
)
