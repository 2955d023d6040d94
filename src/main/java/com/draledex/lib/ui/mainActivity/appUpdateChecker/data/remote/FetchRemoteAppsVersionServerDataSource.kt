package com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote

import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.module_features_base.observables.Observable

/** Fetches the release announced for this app; the answer goes to the listeners. */
interface FetchRemoteAppsVersionServerDataSource : Observable<FetchRemoteAppsVersionServerDataSource.Listener> {
    fun fetchRemoteAppsVersion()

    interface Listener {
        fun onFetchRemoteAppVersionSuccess(remoteAppVersionSchema: RemoteAppVersionSchema)
        fun onFetchRemoteAppVersionFailed(message: String)
    }
}
