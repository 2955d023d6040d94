package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.RatingUiConfigSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingUiConfigMapper
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DataStatus
import com.draledex.module_presentation_base.livedata.SourceData
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Implementation of the data source interface to communicate with the Firebase remote configuration provider
 *
 * @param mFirebaseRemoteConfig the instance of the Firebase object that will provide access to the json config file
 */
class RatingUiConfigRemoteDataSourceImpl(
    internal val mFirebaseRemoteConfig: FirebaseRemoteConfig,
    private val mRatingMapper: DataSourceRatingUiConfigMapper
) : RatingUiConfigRemoteDataSource {

    /**
     * LiveData object where the latest result of a "fetchRatingUiConfig" can be obtained.
     * In this class, this LiveData is updated with a loading indicator before there is the actual
     * call to Firebase, then, on success or on error, updated with either the resulting data.
     */
    private val mRatingUiConfigLiveData: MutableLiveData<Data<DomainRatingUiConfig>> = MutableLiveData()

    /**
     * Callback for the complete event of the "fetch" method call
     */
    private val mRemoteConfigListener =
        OnCompleteListener<Void> { task ->
            var errorMessage: String

            // Check if it was successful
            if (task.isSuccessful) {
                // Now, activate the fetched properties to activate them
                mFirebaseRemoteConfig.activate().addOnCompleteListener { it ->

                    // Get the json string from the firebase remote config service
                    val jsonStringVersions = mFirebaseRemoteConfig.getString(FIREBASE_RATING_UI_CONFIG_KEY)
                    // Assigned exactly once in each branch; a value that cannot be parsed or has no
                    // entry for this app is notified as an error instead.
                    val ratingUiConfigSchemaForThisBuild: RatingUiConfigSchema

                    when {
                        // An empty value still counts as success: observers get a default
                        // RatingUiConfigSchema, not an ERROR.
                        jsonStringVersions.isEmpty() -> {
                            ratingUiConfigSchemaForThisBuild = RatingUiConfigSchema()
                            Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Returned empty json!")
                        }
                        else -> {
                            // Parse the json to the DataSource object / entity
                            val type =
                                Types.newParameterizedType(MutableList::class.java, RatingUiConfigSchema::class.java)
                            val moshi = Moshi.Builder().build()
                            // The value must be a JSON array of schema objects, one per app, since
                            // the type is List<RatingUiConfigSchema>.
                            val jsonAdapter: JsonAdapter<List<RatingUiConfigSchema>> = moshi.adapter(type)
                            val configFromJson = try {
                                jsonAdapter.fromJson(jsonStringVersions)
                            } catch (e: Exception) {
                                Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Invalid json!", e)
                                null
                            }

                            // The array must hold an entry whose appName is "ecolems".
                            ratingUiConfigSchemaForThisBuild =
                                configFromJson?.let { list -> getRatingUiConfigSchemaForThisBuild(list) } ?: run {
                                    notifyOnError("No rating config for this app")
                                    return@addOnCompleteListener
                                }
                        }
                    }

                    // Notify
                    notifyOnSuccess(ratingUiConfigSchemaForThisBuild)
                }
            } else {
                // Notify the error
                errorMessage = task.exception?.message ?: ""
                // The message is "" when the task carries no exception. It is only logged; the
                // ERROR Data carries no content or message.
                notifyOnError(errorMessage)
            }
        }

    /**
     * LOADING is posted before the fetch starts. LiveData delivers only the latest posted value,
     * so a fast result may replace LOADING before observers see it.
     */
    override fun fetchRatingUiConfig() {

        val datetime = Calendar.getInstance()
        Log.i(TAG, "fetchRatingUiConfig() - Started at ${datetime.time}")

        // Post the loading state for observers
        mRatingUiConfigLiveData.postValue(
            Data(
                status = DomainRatingStatus.LOADING,
                source = SourceData.SD_REMOTE
            )
        )

        // Fetches the configuration data from the Firebase Remote Config GUI
        fetchFirebaseRemoteConfigData()
    }

    /**
     * Always the same instance, so one observer receives every later fetch result.
     */
    override fun getRatingUiConfigDomainLiveData(): LiveData<Data<DomainRatingUiConfig>> {
        return mRatingUiConfigLiveData
    }

    // region COMMUNICATION - FIREBASE CALLS ================================================================================

    private fun fetchFirebaseRemoteConfigData() {

        // Apply configs to the Firebase Remote Config Service object
        mFirebaseRemoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder()
            .build())

        // Triggers the fetch method of the Firebase Remote Config Service object, passing the callback
        // for the results (success or error)
        // Cached values expire after CACHE_EXPIRATION_DURATION_IN_HOUR hours
        val sChacheExpTime = TimeUnit.HOURS.toSeconds(CACHE_EXPIRATION_DURATION_IN_HOUR.toLong())

        // The cache window is 24 hours, 86,400 seconds; a call within that window returns cached
        // values without a network request.
        mFirebaseRemoteConfig
            .fetch(sChacheExpTime)
            .addOnCompleteListener(mRemoteConfigListener)
    }

    // endregion COMMUNICATION - FIREBASE CALLS ================================================================================

    // region CALLBACKS - NOTIFY OBSERVERS ================================================================================

    // Simple call to notify the mRatingUiConfigLiveData of a success result
    @VisibleForTesting
    internal fun notifyOnSuccess(ratingUiConfigSchema: RatingUiConfigSchema) {

        val datetime = Calendar.getInstance()
        Log.i(TAG, "fetchRatingUiConfig() - Ended at ${datetime.time} -  Status: SUCCESS - Content: $ratingUiConfigSchema")

        // postValue lets this run off the main thread. The mapper turns the schema into domain
        // content.
        mRatingUiConfigLiveData.postValue(
            Data(
                status = DomainRatingStatus.SUCCESSFUL,
                data = mRatingMapper.transform(ratingUiConfigSchema),
                source = SourceData.SD_REMOTE
            )
        )
    }

    @VisibleForTesting
    internal fun notifyOnError(errorMessage: String) {

        val datetime = Calendar.getInstance()
        Log.e(TAG, "fetchRatingUiConfig() - Ended at ${datetime.time} -  Status: ERROR - Message: $errorMessage")

        mRatingUiConfigLiveData.postValue(
            Data(
                status = DomainRatingStatus.ERROR,
                source = SourceData.SD_REMOTE
            )
        )
    }

    // endregion CALLBACKS - NOTIFY OBSERVERS ================================================================================

    // region INTERNALS ================================================================================

    @VisibleForTesting
    internal fun getRatingUiConfigSchemaForThisBuild(ratingUiConfigSchemaList: List<RatingUiConfigSchema>): RatingUiConfigSchema? {

        var ratingUiConfigSchemaForThisBuild: RatingUiConfigSchema? = null

        for (ratingUiConfigSchema in ratingUiConfigSchemaList) {

            // The loop never breaks, so if several entries match, the last one wins.
            if (ratingUiConfigSchema.appName == "ecolems") {

                ratingUiConfigSchemaForThisBuild = ratingUiConfigSchema
            }
        }

        // Null when the list is empty or no entry matches.
        if (ratingUiConfigSchemaForThisBuild == null) {
            Log.e(TAG, "ERROR - getRatingUiConfigSchemaForThisBuild() : Returned NULL RatingUiConfigSchema object!")
        }

        return ratingUiConfigSchemaForThisBuild
    }

    // endregion INTERNALS ================================================================================

    // region COMPANIONS ================================================================================

    companion object {
        /**
         * The tag is kept to 23 characters, the logcat tag limit on older Android releases.
         */
        private const val TAG = "FetchRatingUiConfigD..."
        /**
         * Remote Config parameter that holds the JSON array of per-app configs.
         */
        private const val FIREBASE_RATING_UI_CONFIG_KEY = "rating_config"
        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 24
    }

    // endregion COMPANIONS ================================================================================
}
