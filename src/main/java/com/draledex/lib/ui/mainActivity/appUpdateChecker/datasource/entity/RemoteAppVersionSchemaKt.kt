/*
 * Maps a parsed schema entry to the domain RemoteAppVersion, renaming notify to doNotify and
 * dropping appName.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity

import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion

fun RemoteAppVersionSchema.transform(): RemoteAppVersion {
    return RemoteAppVersion(
            versionName = this.versionName,
            versionCode = this.versionCode,
            doNotify = this.notify

    )
}
