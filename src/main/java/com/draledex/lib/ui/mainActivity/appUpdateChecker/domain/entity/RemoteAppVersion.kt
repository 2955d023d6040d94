/*
 * Immutable value holding a version name, a Long version code and a notify flag.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity

data class RemoteAppVersion(
    val versionName: String,
    val versionCode: Long,
    val doNotify: Boolean
)
