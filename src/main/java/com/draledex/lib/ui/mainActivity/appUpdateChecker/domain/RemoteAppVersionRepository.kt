package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain

import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.Observable

/** The release announced for this app, fetched or else the one last kept. */
interface RemoteAppVersionRepository : Observable<RemoteAppVersionRepository.Listener> {
    fun fetch()

    interface Listener {
        fun onRemoteAppVersion(remoteAppVersion: RemoteAppVersion)
        fun onRemoteAppVersionFailed(errorMessage: String)
    }
}
