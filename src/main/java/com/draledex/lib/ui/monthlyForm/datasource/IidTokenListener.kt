/*
 * Logs the Firebase instance ID token at debug level when it is delivered to onSuccess; the
 * wrapped FetchRemoteConfigMonthlyFormDataSourceImpl is used only to build the log tag.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import com.draledex.module_presentation_base.extensions.TAG

private class IidTokenListener(private val impl:FetchRemoteConfigMonthlyFormDataSourceImpl) : OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(instance: InstanceIdResult) {
        val deviceToken:String = instance.token
        Log.d(TAG(impl), "Firebase IID_TOKEN: $deviceToken")
    }
}
