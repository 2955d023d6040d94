/*
 * Contract of the monthly form screen's view. It renders the bound form LiveData and reports send
 * clicks and the form's end to its Listener. Its owner forwards lifecycle steps, back presses,
 * state saving and a successful send.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface MonthlyFormViewMvc : ObservableViewMvc<MonthlyFormViewMvc.Listener> {
    fun initialize()
    fun release()
    fun destroy()
    fun bindData(data: MutableLiveData<Data<UserMonthlyForm>>)
    fun onFormSentSuccessfully()
    fun onBackPressed(): Boolean
    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)

    interface Listener {
        fun onSendFormClicked()
        fun onFormTerminated()
    }
}
