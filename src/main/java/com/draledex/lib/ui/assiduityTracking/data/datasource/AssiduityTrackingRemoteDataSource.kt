/*
 * Declares the remote source of project attendance, which gives the whole project list as one
 * Single.
 */
package com.draledex.lib.ui.assiduityTracking.data.datasource

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

interface AssiduityTrackingRemoteDataSource {
    fun get(): Single<List<ProjectAssiduity>>
}
