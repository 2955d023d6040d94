/*
 * Asks Firebase Remote Config whether the monthly form is enabled for this app and pushes the
 * answer to registered listeners instead of returning it. isMonthlyFormEnabledAsync starts a
 * fetch-and-activate. The completion listener then reads a JSON array stored under one key, parses
 * it with Moshi and picks this app's entry. It calls onFetchRemoteConfigSuccess with that entry's
 * enabled flag, or onFetchRemoteConfigFailed with a message. Listeners must be registered through
 * BaseObservable beforehand, since only those present when the task completes are notified.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.monthlyForm.data.datasource.FetchRemoteConfigMonthlyFormDataSource
import com.draledex.lib.ui.monthlyForm.datasource.entities.RemoteConfigMFSchema
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.extensions.TAG
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

internal class FetchRemoteConfigMonthlyFormDataSourceImpl
    (private val firebaseRemoteConfig: FirebaseRemoteConfig)
    : BaseObservable<FetchRemoteConfigMonthlyFormDataSource.Listener>(), FetchRemoteConfigMonthlyFormDataSource {


    override fun isMonthlyFormEnabledAsync() {

        Log.i(TAG(this), "isMonthlyFormEnabledAsync() - Started at ${Calendar.getInstance().time}")
        fetchFirebaseRemoteConfigData()
    }


    private fun fetchFirebaseRemoteConfigData(){

        // 12 hours becomes 43200 seconds, which is passed as the fetch timeout.
        val cacheExpiration = TimeUnit.HOURS.toSeconds(CACHE_EXPIRATION_DURATION_IN_HOUR.toLong())

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(cacheExpiration)
            .build()

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(mRemoteConfigListener)
    }


    // This is built once as a property when the object is constructed, so it exists before any
    // fetch, and each completed fetch runs it.
    private val mRemoteConfigListener = OnCompleteListener<Boolean> { task ->

        if (task.isSuccessful){

            val json = firebaseRemoteConfig.getString(FIREBASE_REMOTE_CONFIG_KEY)

            // An empty value, invalid JSON or a JSON null all become an empty list, which finds no
            // entry and reports an error instead of throwing.
            val schools: List<RemoteConfigMFSchema> = if (json.isEmpty()){
                Log.e(TAG(this), "ERROR - getFirebaseRemoteConfigData() : Returned empty json!")
                ArrayList<RemoteConfigMFSchema>()
            }else{
                val moshiModel = Types.newParameterizedType(List::class.java, RemoteConfigMFSchema::class.java)
                try {
                    Moshi.Builder()
                        .build()
                        .adapter<List<RemoteConfigMFSchema>>(moshiModel)
                        .fromJson(json)
                } catch (e: Exception) {
                    Log.e(TAG(this), "ERROR - getFirebaseRemoteConfigData() : Invalid json!", e)
                    null
                } ?: ArrayList<RemoteConfigMFSchema>()
            }

            val myRemoteConfig:RemoteConfigMFSchema? = getSchoolAppVersionSchemaForThisBuild(schools)

            // The error message includes the parsed list, for example "[]" when nothing was
            // parsed.
            if (myRemoteConfig == null){
                notifyOnError("Error! School not found in Json: $schools")
            }else{
                notifyOnSuccess(myRemoteConfig)
            }
        }else{
            // A failed task without an exception message still notifies listeners, passing an
            // empty string.
            val msg = task.exception?.message ?: ""
            notifyOnError(msg)
        }
    }

    private fun notifyOnSuccess(remoteConfig: RemoteConfigMFSchema){
        Log.i(TAG(this), "isMonthlyFormEnabledAsync() - Ended at ${Calendar.getInstance().time} -  Status: SUCCESS - Content: $remoteConfig")

        for (listener in listeners){
            listener.onFetchRemoteConfigSuccess(remoteConfig.enabled)
        }
    }

    private fun notifyOnError(errorMessage: String){
        Log.e(TAG(this), "isMonthlyFormEnabledAsync() - Ended at ${Calendar.getInstance().time} -  Status: ERROR - Message: $errorMessage")

        for (listener in listeners){
            listener.onFetchRemoteConfigFailed(errorMessage)
        }
    }

    // Keeps the last entry whose app name matches this build
    private fun getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList: List<RemoteConfigMFSchema>): RemoteConfigMFSchema?{
        var myVersion: RemoteConfigMFSchema? = null
        // With entries ecolems(enabled=true), other, ecolems(enabled=false), the loop ends holding
        // the third, so listeners receive false. An empty list returns null.
        for (remoteConfig in remoteAppVersionList){

            if (remoteConfig.appName == "ecolems"){
                myVersion = remoteConfig
            }
        }

        return myVersion
    }

    companion object{

        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 12
        /**
         * The Remote Config key whose value must be a JSON array of RemoteConfigMFSchema entries.
         */
        private const val FIREBASE_REMOTE_CONFIG_KEY = "monthly_form_enabled"
    }

}
