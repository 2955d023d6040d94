/*
 * Stores a single RemoteAppVersionSchema as Moshi-serialized JSON in the default shared
 * preferences under one fixed key, and parses it back on demand. get returns null while nothing
 * has been stored. put prints and swallows any serialization or write exception, so callers get no
 * failure signal.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.cache

import android.content.Context
import android.preference.PreferenceManager

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache.FetchRemoteAppsVersionCacheDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema

class FetchRemoteAppsVersionCacheDataSourceImpl(private val mContext: Context):FetchRemoteAppsVersionCacheDataSource {
    override fun get(): RemoteAppVersionSchema? {
        // A missing key yields the empty default, which the takeIf below turns into a null result.
        val data= PreferenceManager.getDefaultSharedPreferences(mContext).getString("remote_config_app_version", "")
        return data?.takeIf { it.isNotEmpty() }?.let {data ->
            val moshi = Moshi.Builder().build()
            // A stored JSON null literal makes fromJson return null, which the !! turns into a
            // thrown exception.
            moshi.adapter(RemoteAppVersionSchema::class.java).fromJson(data)!!
        }
    }
    override fun put(remoteAppVersionSchema: RemoteAppVersionSchema) {
        try {
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<RemoteAppVersionSchema> = moshi.adapter(RemoteAppVersionSchema::class.java)
            val json: String = adapter.toJson(remoteAppVersionSchema)
            // apply() persists in the background but updates the in-memory preferences at once, so
            // a following get sees the new value.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("remote_config_app_version",json).apply()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
