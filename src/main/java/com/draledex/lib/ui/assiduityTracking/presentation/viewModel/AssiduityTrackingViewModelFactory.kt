/*
 * Builds the attendance view model from the use case, the project rules and the duration generator
 * held here. It ignores the requested class and returns that view model cast to T.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator

internal class AssiduityTrackingViewModelFactory(
    private val useCase: AssiduityTrackingUseCase,
    private val projectRules: ProjectRules,
    private val durationGenerator: DurationGenerator,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AssiduityTrackingViewModel(useCase, projectRules, durationGenerator) as T
}
