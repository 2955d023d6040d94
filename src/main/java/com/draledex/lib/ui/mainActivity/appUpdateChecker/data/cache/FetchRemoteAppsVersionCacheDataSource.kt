package com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache

import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema

/** The last release announced for this app, kept on the device. */
interface FetchRemoteAppsVersionCacheDataSource {
    fun get(): RemoteAppVersionSchema?
    fun put(remoteAppVersionSchema: RemoteAppVersionSchema)
}
