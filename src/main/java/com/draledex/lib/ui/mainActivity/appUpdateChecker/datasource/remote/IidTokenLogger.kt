/*
 * Success listener for a Firebase instance ID task that logs the token at debug level. As a
 * singleton object it keeps no state between calls.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.remote

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

object IidTokenLogger : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(instanceIdResult: InstanceIdResult) {
        val TAG = "FetchRemoteAppsVers..."
        val iidToken = instanceIdResult.token
        Log.d(TAG, "Firebase IID_TOKEN: $iidToken")
    }
}
