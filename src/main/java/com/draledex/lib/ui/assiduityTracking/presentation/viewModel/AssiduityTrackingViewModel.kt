/*
 * Publishes project assiduity to observers as a loading, success or error state that wraps a map
 * from each project item to its details. fetch runs the use case's stream on the IO scheduler and
 * maps it through ProjectRules and DurationGenerator. Each subscription is kept until onCleared
 * disposes it.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.presentation.mapper.mapToProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.mapper.mapToProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator
import com.draledex.module_presentation_base.extensions.setError
import com.draledex.module_presentation_base.extensions.setLoading
import com.draledex.module_presentation_base.extensions.setSuccess
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class AssiduityTrackingViewModel constructor(
    private val assiduityTrackingUseCase: AssiduityTrackingUseCase,
    private val projectRules: ProjectRules,
    private val durationGenerator: DurationGenerator
) : ViewModel() {

    /**
     * Gathers every fetch subscription so that onCleared can cancel all of them at once.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val mutableLiveData: MutableLiveData<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>> =
        MutableLiveData()

    val liveData: LiveData<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>>
        get() = mutableLiveData

    /**
     * refresh goes straight to the use case, and each call adds a new subscription while earlier
     * ones stay active.
     */
    fun fetch(refresh: Boolean = false) {
        // The chain is built off the main thread, and uiThread hands the resulting disposable back
        // to the main thread to be stored.
        doAsync {
            // Loading is published on subscribe and mapping runs on IO; on failure only the
            // throwable's nullable message is published.
            assiduityTrackingUseCase.fetch(refresh)
                .doOnSubscribe { mutableLiveData.setLoading() }
                .subscribeOn(Schedulers.io())
                .map(::mapToPresentation)
                .subscribe({ data ->
                    mutableLiveData.setSuccess(data, SourceData.SD_UNKNOWN)
                }, { error ->
                    mutableLiveData.setError(error.message)
                })
                .also { disposable ->
                    uiThread { compositeDisposable.add(disposable) }
                }
        }
    }

    /**
     * Cancels any subscription still running before the ViewModel is cleared.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * If two entries map to equal items, associateBy keeps the details of the later entry.
     */
    private fun mapToPresentation(list: List<ProjectAssiduity>): Map<ProjectAssiduityItem, ProjectAssiduityItemDetails> =
        list.associateBy(
            { it.mapToProjectAssiduityItem(projectRules) },
            { it.mapToProjectAssiduityItemDetails(projectRules, durationGenerator) }
        )
}
