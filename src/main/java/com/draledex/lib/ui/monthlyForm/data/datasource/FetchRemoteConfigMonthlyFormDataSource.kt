/*
 * Asks asynchronously whether the monthly form is enabled. The answer reaches the registered
 * listeners as a flag or as an error message.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.module_features_base.observables.Observable

interface FetchRemoteConfigMonthlyFormDataSource : Observable<FetchRemoteConfigMonthlyFormDataSource.Listener> {

    fun isMonthlyFormEnabledAsync()

    interface Listener {
        fun onFetchRemoteConfigSuccess(isEnabled: Boolean)
        fun onFetchRemoteConfigFailed(messageError: String)
    }
}
