/*
 * Reads the user's saved monthly form answers and pushes a filled form; the push emits its outcome
 * as MFDomainErrorData.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import io.reactivex.Single

interface UserMonthlyFormRepository {
    fun fetchUserAnswers(): Single<MFDomainData<MonthlyForm>>
    fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData>
}
