/*
 * Keeps every project assiduity under one fixed cache key. Reading or writing a single project
 * therefore loads the whole list and works on it in memory. Replacing a project removes any entry
 * with the same project id and then saves the full list again.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.cache

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingCacheDataSource
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.module_cache.ReactiveCache

import io.reactivex.Single

class AssiduityTrackingCacheDataSourceImpl(
    private val cache: ReactiveCache<List<ProjectAssiduity>>,
) : AssiduityTrackingCacheDataSource {
    val key = "ProjectAssiduity_List"

    override fun get(projectId: Int): Single<ProjectAssiduity?> =
        cache
            .load(key)
            .map {
                // first throws when no project has this id, so the Single fails instead of
                // emitting null.
                it.first { it.project.id == projectId }
            }


    override fun get(): Single<List<ProjectAssiduity>> =
        cache
            .load(key)

    override fun set(list: List<ProjectAssiduity>): Single<List<ProjectAssiduity>> =
        cache
            .save(key, list)

    override fun set(item: ProjectAssiduity): Single<ProjectAssiduity> =
        cache
            .load(key)
            .map { it.filter { it.project.id != item.project.id }.plus(item) }
            .flatMap { set(it) }
            .map { item }
}
