/*
 * Relays the repository's results to its own listeners under its own callback names, adding no
 * logic of its own. registerToObservables must be called before fetchRemoteAppVersion, or the
 * answer finds no listener here.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain

import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.BaseObservable

/** Asks for the release announced for this app and tells the listeners. */
class FetchRemoteAppVersionUseCase(private val repository: RemoteAppVersionRepository) :
    BaseObservable<FetchRemoteAppVersionUseCase.Listener>(), RemoteAppVersionRepository.Listener {

    /**
     * Receives either the fetched version, or the last cached one when the fetch failed but a
     * cache entry existed.
     */
    interface Listener {
        fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion)
        fun onRemoteAppVersionFailed(errorMessage: String)
    }

    override fun registerToObservables() = repository.registerListener(this)

    override fun unregisterFromObservables() = repository.unregisterListener(this)

    /**
     * Returns at once. The answer comes through onRemoteAppVersion or onRemoteAppVersionFailed.
     */
    fun fetchRemoteAppVersion() = repository.fetch()

    override fun onRemoteAppVersion(remoteAppVersion: RemoteAppVersion) = listeners.forEach { it.onRemoteAppVersionFetched(remoteAppVersion) }

    /**
     * Reached only when the repository had no cached version to offer in its place.
     */
    override fun onRemoteAppVersionFailed(errorMessage: String) = listeners.forEach { it.onRemoteAppVersionFailed(errorMessage) }
}
