/*
 * Sends a filled form. The repository maps the status and error that the returned PushedData
 * carries.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.lib.ui.monthlyForm.data.PushedData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import io.reactivex.Single

interface PushMonthlyFormRemoteDataSource {
    fun pushUserForm(monthlyForm: MonthlyForm): Single<PushedData>
}
