/*
 * Routes rating operations for a module to separate data sources. Fetch and push requests run on a
 * background thread via doAsync, and their results come back only through the LiveData that each
 * remote source owns, so callers should observe the getter before triggering the matching request.
 * UI config results from the remote source pass through a MediatorLiveData, which also writes
 * successful ones to the cache before forwarding them. Global ratings go to the database source.
 */
package com.draledex.lib.ui.mediastore.rating.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.draledex.lib.ui.mediastore.rating.data.dataSource.FetchRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.GlobalRatingDbDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.PushRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigCacheDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.module_presentation_base.livedata.Data

import org.jetbrains.anko.doAsync

class RatingRepositoryImpl(
    private val mFetchRatingRemoteDataSource: FetchRatingRemoteDataSource?,
    private val mPushRatingRemoteDataSource: PushRatingRemoteDataSource?,
    private val mGlobalRatingDbDataSource: GlobalRatingDbDataSource?,
    private val mRatingUiConfigRemoteDataSource: RatingUiConfigRemoteDataSource?,
    private val mRatingUiConfigCacheDataSource: RatingUiConfigCacheDataSource?
) : RatingRepository {

    /**
     * Forwards every UI config result from the remote source, and never emits when no remote
     * source was given.
     */
    private var mUiConfigMediatorLiveData: MediatorLiveData<Data<DomainRatingUiConfig>> = MediatorLiveData()

    init {
        // This must run after the mediator field above is initialized, which holds because Kotlin
        // runs property initializers and init blocks in declaration order.
        initMediatorLiveData()
    }

    override fun fetchModuleRating(promotionId: String, resourceVersionId: String) {
        doAsync {
            // Returns at once, and the outcome arrives through getFetchRatingLiveData rather than
            // as a return value.
            mFetchRatingRemoteDataSource!!.fetchModuleRating(promotionId, resourceVersionId)
        }
    }

    override fun getFetchRatingLiveData(): LiveData<Data<DomainUserRating>> {
        return mFetchRatingRemoteDataSource!!.ratingDomainLiveData
    }

    override fun fetchRatingUiConfig() {
        mRatingUiConfigRemoteDataSource!!.fetchRatingUiConfig()
    }

    override fun getFetchRatingUiConfigLiveData(): LiveData<Data<DomainRatingUiConfig>> {
        return mUiConfigMediatorLiveData
    }

    /**
     * Init mutable live data object with remote data source.
     */
    private fun initMediatorLiveData() {
        if (mRatingUiConfigRemoteDataSource == null) return
        // The observer runs only while the mediator itself has an active observer, so results are
        // cached only while someone observes getFetchRatingUiConfigLiveData.
        this.mUiConfigMediatorLiveData.addSource(mRatingUiConfigRemoteDataSource.ratingUiConfigDomainLiveData, Observer<Data<DomainRatingUiConfig>> { data ->
            if (data.responseType == DomainRatingStatus.SUCCESSFUL) {
                // Only successful responses are cached, and their data is expected to be non-null;
                // a null cache source skips caching.
                mRatingUiConfigCacheDataSource?.put(data.data!!)
            }
            // Failures are forwarded too, so observers must check responseType; postValue keeps
            // only the latest value when several are posted before the main thread handles them.
            mUiConfigMediatorLiveData.postValue(data)
        })
    }

    override fun pushModuleRating(domainUserRating: DomainUserRating) {
        doAsync {
            mPushRatingRemoteDataSource!!.pushModuleRating(domainUserRating)
        }
    }

    override fun getPushRatingLiveData(): LiveData<Data<DomainGlobalRating>> {
        return mPushRatingRemoteDataSource!!.ratingDomainLiveData
    }

    override fun persistGlobalRating(userRating: Int, averageRating: String) {
        mGlobalRatingDbDataSource!!.persist(userRating, averageRating)
    }

}
