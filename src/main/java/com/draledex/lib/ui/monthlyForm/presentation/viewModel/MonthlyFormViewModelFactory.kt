/*
 * Builds a MonthlyFormViewModel on the given use case whatever class is asked for, so the
 * unchecked cast holds only when MonthlyFormViewModel is requested.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase

class MonthlyFormViewModelFactory(private val usecase: UserMonthlyFormUseCase) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MonthlyFormViewModel(usecase) as T
}
