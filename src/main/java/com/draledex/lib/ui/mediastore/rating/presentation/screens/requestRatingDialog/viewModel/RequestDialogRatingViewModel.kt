/*
 * Combines two repository streams, the user's rating and the rating UI config, into one LiveData
 * that the rating-request dialog observes. Each stream is first mapped from domain types to
 * presentation types, and both then feed a MediatorLiveData. The mediator reports LOADING or ERROR
 * from either source and reports SUCCESS only once both sources have succeeded. Both sources write
 * into one shared RequestRatingResult. fetchUserRating starts both repository fetches, and results
 * arrive through the mediator that getFetchRatingLiveData exposes.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.RequestRatingResult
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData

class RequestDialogRatingViewModel(
        application: Application,

        private val mRepository: RatingRepository,
        private val mRatingMapper: RatingMapper): AndroidViewModel(application) {

    companion object {
        /**
         * Tag used both for log output and in the messages of the exceptions thrown for unknown
         * statuses.
         */
        private const val TAG = "RequestDialogRatingV..."
    }

    //Aux. vars.
    var isRatingTerminated: Boolean = false


    //Data vars.
    private var mFetchMediatorLiveData = MediatorLiveData<Data<RequestRatingResult>>() //The attr. which will direct contains LiveData values from the repository
    /**
     * One instance shared by both mediator sources: each fills its own field on success, and every
     * SUCCESS emission posts this same object reference rather than a fresh copy.
     */
    private val mRequestRatingResult = RequestRatingResult()

    //LiveData API vars.
    private val mFetchRatingLiveData = getFetchRatingLiveDataFromDomain()
    /**
     * Both mapped streams are declared above the init block, so Kotlin has already assigned them
     * when initMediatorLiveData registers them as sources; moving them below init would hand it
     * nulls.
     */
    private val mFetchRatingUiConfigLiveData = getFetchRatingUiConfigLiveDataFromDomain()


    init{
        initMediatorLiveData()
    }





    /**
     * Starts both repository fetches together, but only when the mediator holds no result and is
     * not loading. For example, after an ERROR the data is null and the status is ERROR, so a
     * retry goes through; after a SUCCESS the data is non-null, so the call only logs.
     */
    fun fetchUserRating(promotionId: String, resourceVersionId: String){
        val _promotionActivationLiveData = mFetchMediatorLiveData.value?.data
        val _promotionActivationLiveDataStatus = mFetchMediatorLiveData.value?.responseType

        if(_promotionActivationLiveData == null && (_promotionActivationLiveDataStatus != RatingStatus.LOADING)){
            mRepository.fetchModuleRating(promotionId, resourceVersionId)
            mRepository.fetchRatingUiConfig()
        }else {
            Log.e(TAG, "fetchUserRating() - ERROR, cannot perform this action! Cause: 'doFetchRating' flag is false")
        }

    }


    /**
     * Exposes the mediator as read-only LiveData, so the UI can observe the results but cannot
     * post values.
     */
    fun getFetchRatingLiveData(): LiveData<Data<RequestRatingResult>> {
        return mFetchMediatorLiveData
    }


















    //region          *** DOMAIN LAYER ***
    //Uses the 'Repository' domain layer to get the LiveData value (UserRatingModule) which will be sent to the UI layer
    private fun getFetchRatingLiveDataFromDomain(): LiveData<Data<UserRatingModule>> {
        // The repository's raw domain stream; the mapped copy below only receives updates while
        // the mediator is observing it.
        val _domainData = mRepository.fetchRatingLiveData
        return Transformations.map(_domainData) {domainData ->
            convertDomainUserDataToViewModelData(domainData)
        }

    }

    /**
     * Translates the domain status to the presentation status: LOADING and ERROR carry no data,
     * and ERROR keeps the error. A SUCCESSFUL value must hold non-null data for the mapper, and
     * any other status throws.
     */
    private fun convertDomainUserDataToViewModelData(domainData: Data<DomainUserRating>): Data<UserRatingModule>{
        val promoData: Data<UserRatingModule>


        if(domainData.responseType == DomainRatingStatus.LOADING){
            promoData = Data(RatingStatus.LOADING, null, null, domainData.source)
        }else if(domainData.responseType == DomainRatingStatus.ERROR){
            promoData = Data(RatingStatus.ERROR, null, domainData.error, domainData.source)
        }else if (domainData.responseType == DomainRatingStatus.SUCCESSFUL){
            val _transform =  mRatingMapper.transform(domainData.data!!)
            promoData = Data(RatingStatus.SUCCESS, _transform, null, domainData.source)
        }else{
            //In case we add a new LiveDataStatus type and forget to include it in here
            throw RuntimeException("ERROR - Repository class - convertDomainUserDataToViewModelData() : Unknown DomainRatingStatus type : ${domainData.responseType}")
        }

        return promoData
    }


    private fun getFetchRatingUiConfigLiveDataFromDomain(): LiveData<Data<RatingUiConfig>> {
        val _domainData = mRepository.fetchRatingUiConfigLiveData
        return Transformations.map(_domainData) {domainData ->
            convertDomainUiConfigDataToViewModelData(domainData)
        }

    }

    /**
     * Same status translation as for the user rating, here applied to the UI config and using the
     * mapper's UI config overload.
     */
    private fun convertDomainUiConfigDataToViewModelData(domainData: Data<DomainRatingUiConfig>): Data<RatingUiConfig>{
        val promoData: Data<RatingUiConfig>


        if(domainData.responseType == DomainRatingStatus.LOADING){
            promoData = Data(RatingStatus.LOADING, null, null, domainData.source)
        }else if(domainData.responseType == DomainRatingStatus.ERROR){
            promoData = Data(RatingStatus.ERROR, null, domainData.error, domainData.source)
        }else if (domainData.responseType == DomainRatingStatus.SUCCESSFUL){
            val _transform =  mRatingMapper.transform(domainData.data!!)
            promoData = Data(RatingStatus.SUCCESS, _transform, null, domainData.source)
        }else{
            //In case we add a new LiveDataStatus type and forget to include it in here
            throw RuntimeException("ERROR - Repository class - convertDomainUiConfigDataToViewModelData() : Unknown DomainRatingStatus type : ${domainData.responseType}")
        }

        return promoData
    }



    /**
     * Each source handler checks the other source's latest value, so that a paired state is posted
     * once and SUCCESS waits for both sources. postValue dispatches to the main thread later, so
     * several posts made before that dispatch may collapse into the last one.
     */
    private fun initMediatorLiveData(){

        //Fetch rating LiveData source
        mFetchMediatorLiveData.addSource(mFetchRatingLiveData){
            // The config stream's current value: null before it has emitted anything.
            val _fetchRatingUiConfigLiveData = mFetchRatingUiConfigLiveData.value

            when(it.responseType){
                RatingStatus.LOADING -> {
                    // Posts LOADING unless the config stream is already LOADING. If both streams
                    // start loading, the first to report posts it and the second is skipped,
                    // because the other stream is already LOADING.
                    if (_fetchRatingUiConfigLiveData == null || _fetchRatingUiConfigLiveData.responseType != RatingStatus.LOADING)
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.LOADING, null, null, SourceData.SD_REMOTE))
                }
                RatingStatus.ERROR -> {
                    // Posts this source's error unless the config stream is already in ERROR, in
                    // which case that error has already been posted.
                    if (_fetchRatingUiConfigLiveData == null || _fetchRatingUiConfigLiveData.responseType != RatingStatus.ERROR)
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.ERROR, null, it.error, SourceData.SD_REMOTE))
                }
                RatingStatus.SUCCESS -> {
                    // Stored before the check so that, whichever stream succeeds second, it finds
                    // both fields of the shared result filled.
                    mRequestRatingResult.userRatingModule = it.data
                    // Posts only when the config has also succeeded; otherwise the config handler
                    // posts once its own SUCCESS arrives.
                    if (_fetchRatingUiConfigLiveData != null && _fetchRatingUiConfigLiveData.responseType == RatingStatus.SUCCESS){
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.SUCCESS, mRequestRatingResult, null, SourceData.SD_REMOTE))
                    }
                }
                else -> {
                    //In case we add a new LiveDataStatus type and forget to include it in here
                    throw RuntimeException("ERROR - $TAG class - initMediatorLiveData() : Unknown RatingStatus type : ${it.responseType}")
                }
            }
        }

        //Fetch rating UI config LiveData source
        mFetchMediatorLiveData.addSource(mFetchRatingUiConfigLiveData){
            // The rating stream's current value, read to pair it with this config update.
            val _fetchRatingLiveData = mFetchRatingLiveData.value

            when(it.responseType){
                RatingStatus.LOADING -> {
                    // Mirrors the rating handler: LOADING is skipped when the rating stream is
                    // already loading.
                    if (_fetchRatingLiveData == null || _fetchRatingLiveData.responseType != RatingStatus.LOADING)
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.LOADING, null, null, SourceData.SD_REMOTE))
                }
                RatingStatus.ERROR -> {
                    // If both streams fail, only the error of whichever reports first is posted.
                    if (_fetchRatingLiveData == null || _fetchRatingLiveData.responseType != RatingStatus.ERROR)
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.ERROR, null, it.error, SourceData.SD_REMOTE))
                }
                RatingStatus.SUCCESS -> {
                    // Fills the config half of the shared result, whether or not the rating has
                    // arrived yet.
                    mRequestRatingResult.ratingUiConfig = it.data
                    // Completes the pair: SUCCESS is emitted here only when the rating stream
                    // already succeeded.
                    if (_fetchRatingLiveData != null && _fetchRatingLiveData.responseType == RatingStatus.SUCCESS){
                        mFetchMediatorLiveData.postValue(Data(RatingStatus.SUCCESS, mRequestRatingResult, null, SourceData.SD_REMOTE))
                    }
                }
                else -> {
                    //In case we add a new LiveDataStatus type and forget to include it in here
                    throw RuntimeException("ERROR - $TAG class - initMediatorLiveData() : Unknown RatingStatus type : ${it.responseType}")
                }
            }
        }

    }

    //endregion
}
