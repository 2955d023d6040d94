/*
 * Returns the repository's enabled-flag Single as is; no default, caching or scheduling is added
 * here.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.domain.RemoteConfigMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import io.reactivex.Single

class RemoteConfigMonthlyFormUseCase(private val repository: RemoteConfigMonthlyFormRepository) {
    fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>> = repository.isMonthlyFormEnabled()
}
