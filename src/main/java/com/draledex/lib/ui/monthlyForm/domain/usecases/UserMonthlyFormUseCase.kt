/*
 * Gives the presentation layer one entry point for the monthly form, passing fetch and push
 * requests straight to the repository and returning its RxJava Single unchanged.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesImpl
import com.draledex.lib.ui.monthlyForm.domain.UserMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm

import io.reactivex.Single

class UserMonthlyFormUseCase(
    private val repository: UserMonthlyFormRepository
) {
    private val mMonthlyFormRules = MonthlyFormRulesImpl()

    fun fetchUsersAnswers(): Single<MFDomainData<MonthlyForm>> {
        return repository.fetchUserAnswers()
    }

    /**
     * A push completes with MFDomainErrorData rather than a form, so the caller reads the outcome
     * from that error data.
     */
    fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData> {
        return repository.pushUserAnswers(form)
    }
}
