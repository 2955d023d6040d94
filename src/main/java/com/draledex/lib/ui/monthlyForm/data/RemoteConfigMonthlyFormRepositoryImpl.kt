/*
 * Answers whether the monthly form is enabled by turning the data source's listener callbacks into
 * an RxJava Single. Each subscription starts a fetch and registers a listener. Success emits the
 * flag wrapped in MFDomainData.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.FetchRemoteConfigMonthlyFormDataSource
import com.draledex.lib.ui.monthlyForm.domain.RemoteConfigMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import io.reactivex.Single

class RemoteConfigMonthlyFormRepositoryImpl(
    private val datasource: FetchRemoteConfigMonthlyFormDataSource
): RemoteConfigMonthlyFormRepository {

    override fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>> = getSingle()

    private fun getSingle() =  Single.create<MFDomainData<Boolean>> { emitter ->
        datasource.isMonthlyFormEnabledAsync()
        datasource.registerListener(object : FetchRemoteConfigMonthlyFormDataSource.Listener{
            override fun onFetchRemoteConfigSuccess(isEnabled: Boolean) {
                emitter.onSuccess( MFDomainData(data = isEnabled) )
            }

            override fun onFetchRemoteConfigFailed(messageError: String) {
                // The failure message is wrapped in a RuntimeException so subscribers receive it
                // through onError.
                emitter.onError(RuntimeException(messageError))
            }

        })
    }

}
