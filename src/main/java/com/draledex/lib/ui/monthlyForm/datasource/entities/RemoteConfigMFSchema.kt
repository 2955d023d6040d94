package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Classe représentant la remoteConfig dédiée au Feedback Mensuel.
 */
data class RemoteConfigMFSchema(
    @Json(name = "appName")
    val appName: String = "",
    @Json(name = "enabled")
    val enabled: Boolean = false
)
