/*
 * Logs the Firebase instance ID token at debug level when a token request succeeds, and stores
 * nothing.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

internal object IidTokenLogger: OnSuccessListener<InstanceIdResult> {

    /**
     * Same tag as the rating config remote data source.
     */
    private const val TAG = "FetchRatingUiConfigD..."

    override fun onSuccess(result: InstanceIdResult) {

        val firebaseIIDToken = result.token
        Log.d(TAG, "Firebase IID_TOKEN: $firebaseIIDToken")
    }
}
