/*
 * Fetches the monthly form's metadata and turns the source's status into a domain result that
 * carries either the data or an error source with a code.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.FetchMetadataMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import io.reactivex.Single

class MetadataMonthlyFormRepositoryImpl(
    private val dataSource: FetchMetadataMonthlyFormRemoteDataSource
) {

    fun fetchFormMetaData(): Single<MFDomainData<MonthlyFormMetaData>> =
        dataSource.fetchFormMetadata().map {
            when (it.status) {
                Status.SUCCESS -> MFDomainData(it.data)
                // A server failure that has no error object gets code -1.
                Status.FAILED -> MFDomainData(null, ErrorSource.SERVER, it.error?.code ?: -1)
                // Any other failure becomes UNKNOWN, with no code passed.
                Status.ERROR -> MFDomainData(null, ErrorSource.UNKNOWN)
            }
        }
}
