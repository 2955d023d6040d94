/*
 * Moshi-mapped entry of the remote version list; each JSON name matches its property name, and the
 * Kotlin defaults cover direct construction.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity

import com.squareup.moshi.Json

data class RemoteAppVersionSchema (

        @field:Json(name = "appName") val appName: String = "",
        @field:Json(name = "versionName") val versionName: String = "1.0.0",
        @field:Json(name = "versionCode") val versionCode: Long = 0,
        @field:Json(name = "notify") val notify: Boolean = true
)
