/*
 * Fetches and activates Firebase Remote Config, parses the JSON array stored under one key into
 * version entries, and picks the entry whose appName equals a fixed id. Calling
 * fetchRemoteAppsVersion only starts the work. The outcome arrives later through
 * mRemoteConfigListener, which calls either notifyOnSuccess or notifyOnError. Each completed task
 * produces exactly one of these, and each one is broadcast to every listener registered on the
 * BaseObservable.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.remote

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote.FetchRemoteAppsVersionServerDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote.FetchRemoteAppsVersionServerDataSource.Listener
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.module_features_base.observables.BaseObservable

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class FetchRemoteAppsVersionServerDataSourceImpl(private val firebaseRemoteConfig: FirebaseRemoteConfig) :
        BaseObservable<Listener>(), FetchRemoteAppsVersionServerDataSource {

    companion object {
        /**
         * Remote Config key whose string value must be a JSON array of RemoteAppVersionSchema
         * objects.
         */
        private const val FIREBASE_REMOTE_CONFIG_KEY = "release_apps_version"
        /**
         * Converted to seconds in fetchFirebaseRemoteConfigData and applied there as the fetch
         * timeout.
         */
        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 12
        private const val TAG = "FetchRemoteAppsVers..."
    }

    override fun fetchRemoteAppsVersion() {
        val startDateTime = Calendar.getInstance()
        Log.i(TAG, "fetchRatingUiConfig() - Started at ${startDateTime.time}")
        fetchFirebaseRemoteConfigData()
    }

    private fun fetchFirebaseRemoteConfigData() {
        // 12 hours becomes 12 × 3600 = 43200 seconds.
        val cacheExpiration = TimeUnit.HOURS.toSeconds(CACHE_EXPIRATION_DURATION_IN_HOUR.toLong())
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(cacheExpiration).build()
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        val remoteConfigTask = firebaseRemoteConfig.fetchAndActivate()
        // Tasks listeners added without an executor run on the main thread.
        remoteConfigTask.addOnCompleteListener(mRemoteConfigListener)
    }

    private fun notifyOnSuccess(remoteAppVersionSchema: RemoteAppVersionSchema) {
        val completeDateTime = Calendar.getInstance()
        val message = "FetchRemoteAppsVersion() - Ended at ${completeDateTime.time} -  Status: SUCCESS - Content: $remoteAppVersionSchema"
        Log.i(TAG, message)
        for (listener: Listener in listeners){
            listener.onFetchRemoteAppVersionSuccess(remoteAppVersionSchema)
        }
    }

    private fun notifyOnError(message: String) {
        val completeDateTime = Calendar.getInstance()
        val errorMessage = "FetchRemoteAppsVersion() - Ended at ${completeDateTime.time} -  Status: ERROR - Message: $message"
        Log.e(TAG, errorMessage)
        for (listener: Listener in listeners){
            listener.onFetchRemoteAppVersionFailed(message)
        }
    }


    /**
     * Created at construction, so it exists before any fetch can complete. The task's Boolean
     * result, which says whether new values were activated, is ignored; only isSuccessful decides
     * the branch.
     */
    private val mRemoteConfigListener = OnCompleteListener<Boolean> { task ->
        if (task.isSuccessful) {
            val jsonValue = firebaseRemoteConfig.getString(FIREBASE_REMOTE_CONFIG_KEY)
            // Remote Config returns an empty string for an absent key. That case becomes an empty
            // list, so the lookup below fails and it is reported as "School not found".
            val startEventSchema: List<RemoteAppVersionSchema> = if (jsonValue.isEmpty()) {
                Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Returned empty json!")
                ArrayList()
            } else {
                val listResults: ParameterizedType = Types.newParameterizedType(List::class.java, RemoteAppVersionSchema::class.java)
                val moshi = Moshi.Builder().build()
                // A JSON null literal or malformed JSON is reported to the listeners as an error.
                val parsed = try {
                    // The parameterized type List<RemoteAppVersionSchema> lets Moshi decode the
                    // top-level JSON array.
                    moshi.adapter<List<RemoteAppVersionSchema>>(listResults).fromJson(jsonValue)
                } catch (e: IOException) {
                    null
                } catch (e: JsonDataException) {
                    null
                }
                parsed ?: run {
                    notifyOnError("Error! Invalid json: $jsonValue")
                    // Leaving the lambda here skips the lookup, so only one error notification is
                    // sent.
                    return@OnCompleteListener
                }
            }
            val appVersionSchema = getSchoolAppVersionSchemaForThisBuild(startEventSchema)

            if (appVersionSchema==null) {
                notifyOnError("Error! School not found in Json: $startEventSchema")
            } else {
                notifyOnSuccess(appVersionSchema)
            }
        } else {
            // A failed task with no exception message is reported with an empty string.
            notifyOnError(task.exception?.message ?: "")
        }
    }

    // Returns the last entry whose appName matches this app, or null if none does.
    private fun getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList: List<RemoteAppVersionSchema>): RemoteAppVersionSchema? {
        // The comparison is exact and case-sensitive.
        val appId = "ecolems"
        var remoteAppVersion : RemoteAppVersionSchema?=null
        // The loop keeps overwriting the result, so for entries
        // [{appName:"ecolems",versionCode:3},{appName:"ecolems",versionCode:5}] the one with
        // versionCode 5 is returned.
        for (schema: RemoteAppVersionSchema in remoteAppVersionList ){
            if (schema.appName == appId){
                remoteAppVersion = schema
            }
        }
        return remoteAppVersion
    }

}
