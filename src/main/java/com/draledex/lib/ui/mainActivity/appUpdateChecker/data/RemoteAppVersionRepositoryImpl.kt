/*
 * Sits between the server data source and the domain listeners. registerToObservables subscribes
 * it to the server, and it must come before fetch, or the server's answer never reaches this
 * object. On success the schema is stored in the cache before the transformed version goes out. On
 * failure the cached schema, if there is one, is sent as if fresh, so listeners cannot tell a
 * fallback from a new fetch.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.data

import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache.FetchRemoteAppsVersionCacheDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote.FetchRemoteAppsVersionServerDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.transform
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.RemoteAppVersionRepository
import com.draledex.module_features_base.observables.BaseObservable

/** A fetched release is kept; when the fetch fails, the one kept last answers instead. */
class RemoteAppVersionRepositoryImpl(
    private val server: FetchRemoteAppsVersionServerDataSource,
    private val cache: FetchRemoteAppsVersionCacheDataSource,
) : BaseObservable<RemoteAppVersionRepository.Listener>(), RemoteAppVersionRepository, FetchRemoteAppsVersionServerDataSource.Listener {

    override fun registerToObservables() = server.registerListener(this)

    override fun unregisterFromObservables() = server.unregisterListener(this)

    /**
     * Returns at once. The result arrives later through one of the two callbacks below.
     */
    override fun fetch() = server.fetchRemoteAppsVersion()

    override fun onFetchRemoteAppVersionSuccess(remoteAppVersionSchema: RemoteAppVersionSchema) {
        // Stored first, so a later failed fetch has this value to fall back on.
        cache.put(remoteAppVersionSchema)
        listeners.forEach { it.onRemoteAppVersion(remoteAppVersionSchema.transform()) }
    }

    override fun onFetchRemoteAppVersionFailed(message: String) {
        // A cache that throws is treated like an empty one, so the failure message is passed on
        // instead of the exception.
        val kept = try { cache.get() } catch (e: Exception) { null }
        // Exactly one callback goes out for each failure: the cached version if present, otherwise
        // the error message.
        if (kept != null) listeners.forEach { it.onRemoteAppVersion(kept.transform()) }
        else listeners.forEach { it.onRemoteAppVersionFailed(message) }
    }
}
