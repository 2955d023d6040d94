package com.draledex.lib.ui.assiduityTracking.domain

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

/** Fetches the attendance of every training project of the user. */
class AssiduityTrackingUseCase(private val repository: AssiduityTrackingRepository) {
    fun fetch(refresh: Boolean): Single<List<ProjectAssiduity>> = repository.get(refresh)
}
