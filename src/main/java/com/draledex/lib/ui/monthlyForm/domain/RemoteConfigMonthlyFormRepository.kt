/*
 * Source of the monthly form's on/off flag, wrapped in MFDomainData.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import io.reactivex.Single

interface RemoteConfigMonthlyFormRepository {
    fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>>
}
