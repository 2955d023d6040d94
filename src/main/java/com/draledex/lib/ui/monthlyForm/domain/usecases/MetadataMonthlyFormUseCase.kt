/*
 * Forwards metadata fetching to MetadataMonthlyFormRepositoryImpl and returns its Single as is,
 * adding no mapping, caching or scheduling of its own.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.data.MetadataMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import io.reactivex.Single

class MetadataMonthlyFormUseCase(private val repository: MetadataMonthlyFormRepositoryImpl) {
    fun fetchFormMetaData(): Single<MFDomainData<MonthlyFormMetaData>> = repository.fetchFormMetaData()
}
