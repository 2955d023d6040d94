package com.draledex.lib.ui.assiduityTracking.domain

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

/** The user's training projects with their attendance, from the server when [refresh], else from the cache. */
interface AssiduityTrackingRepository {
    fun get(refresh: Boolean): Single<List<ProjectAssiduity>>
    fun get(projectId: Int, refresh: Boolean): Single<ProjectAssiduity?>
}
