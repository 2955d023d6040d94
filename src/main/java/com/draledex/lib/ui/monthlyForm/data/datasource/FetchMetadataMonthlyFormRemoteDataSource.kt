/*
 * Source of the form's metadata. Each call returns a Single whose data comes wrapped with a
 * status.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.lib.ui.monthlyForm.data.RequestedData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import io.reactivex.Single

interface FetchMetadataMonthlyFormRemoteDataSource {
    fun fetchFormMetadata(): Single<RequestedData<MonthlyFormMetaData>>
}
