/*
 * Declares the cached store of project attendance: it reads one project by id or all projects, and
 * writes one project or a whole list, each as a Single.
 */
package com.draledex.lib.ui.assiduityTracking.data.datasource

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

interface AssiduityTrackingCacheDataSource {
    fun get(projectId: Int): Single<ProjectAssiduity?>
    fun get(): Single<List<ProjectAssiduity>>
    fun set(list: List<ProjectAssiduity>): Single<List<ProjectAssiduity>>
    fun set(item: ProjectAssiduity): Single<ProjectAssiduity>
}
