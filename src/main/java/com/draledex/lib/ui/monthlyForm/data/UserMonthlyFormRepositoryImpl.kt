/*
 * Builds the user's monthly form and sends it back. Fetching does not call the server: it puts
 * together a fresh form of default answers. Pushing sends the form through the data source and
 * turns the returned status into an error result. The rules object supplies the default answers
 * for all five sections as well as the fallback id and version, and appSource is stamped on every
 * form built here.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.PushMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.UserMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.AccompagnementAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.AccueilAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.ContenuAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.FormateurAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormSource
import com.draledex.lib.ui.monthlyForm.domain.entities.ToolsAnswer
import io.reactivex.Single

/**
 * A new form holds the rules' default answers; it takes the id and version of [release], the one
 * the server announced, else those of the rules.
 */
class UserMonthlyFormRepositoryImpl(
    private val dataSource: PushMonthlyFormRemoteDataSource,
    private val rules: MonthlyFormRules,
    private val appSource: MonthlyFormSource,
    private val release: MonthlyFormRelease? = null
) : UserMonthlyFormRepository {

    /**
     * fromCallable waits until subscription to build the form, so each subscription builds a new
     * form from the rules as they stand at that moment.
     */
    override fun fetchUserAnswers(): Single<MFDomainData<MonthlyForm>> = Single.fromCallable {
        MFDomainData(
            MonthlyForm(
                id = release?.id ?: rules.getFormId(),
                version = release?.version ?: rules.getFormVersion(),
                sourceInfo = appSource,
                answers = MonthlyFormAnswers(
                    AccueilAnswer(rules), ContenuAnswer(rules), FormateurAnswer(rules),
                    ToolsAnswer(rules), AccompagnementAnswer(rules)
                )
            )
        )
    }

    /**
     * SUCCESS yields ErrorSource.NONE, so callers check the error source instead of catching. If
     * the data source's Single fails, that error passes through map unchanged.
     */
    override fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData> =
        dataSource.pushUserForm(form).map {
            when (it.status) {
                Status.SUCCESS -> MFDomainErrorData(ErrorSource.NONE)
                // An error object that is missing gives code -1, the same as in the metadata
                // repository.
                Status.FAILED -> MFDomainErrorData(ErrorSource.SERVER, it.error?.code ?: -1)
                Status.ERROR -> MFDomainErrorData(ErrorSource.UNKNOWN)
            }
        }
}
