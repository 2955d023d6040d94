/*
 * Exposes two rating streams for the rating dialog: a mutable local rating that the dialog edits,
 * and a read-only global rating mapped from the repository's push results. pushUserRating reads
 * the current local rating and converts it with the mapper, using the IDs parsed to Int. It then
 * hands the result to the repository unless the local status is LOADING. The repository's push
 * LiveData is wrapped once in init, so each repository emission arrives as a GlobalRatingModule
 * with a presentation status. persistGlobalRating forwards a user rating and a text form of the
 * average to the repository.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule
import com.draledex.module_presentation_base.livedata.Data

/**=================================================================================================
 *  # Details
 *=================================================================================================
 * ◘ ViewModel of the module rating dialog.
 *
 *=================================================================================================
 */
class DialogRatingViewModel(
    application : Application,
    private val mRepository : RatingRepository,
    private val mRatingMapper: RatingMapper
) : AndroidViewModel(application) {



    // ============================================================================================
    // Live Data
    // ============================================================================================

    // Modifiable live data :
    private var mLocalUserRatingLiveData: MutableLiveData<Data<RatingModule>> = MutableLiveData()

    // Non-modifiable live data :
    private val mPushRatingLiveData: LiveData<Data<GlobalRatingModule>>

    /**
     * Returns the mutable instance itself, so values that callers post here are what
     * pushUserRating later reads.
     */
    fun getLocalRatingLiveData(): MutableLiveData<Data<RatingModule>> {
        return mLocalUserRatingLiveData
    }

    /**
     * Always returns the single mapped instance built in init.
     */
    fun getPushRatingLiveData(): LiveData<Data<GlobalRatingModule>> {
        return mPushRatingLiveData
    }



    // ============================================================================================
    // Executions
    // ============================================================================================

    fun pushUserRating(promotionId : String, resourceVersionId : String){
        // 01. Get the user's module rating :
        var localModuleRating : RatingModule? = getLocalRatingLiveData().value?.data
        // 02. Verify that the value isn't null and push the user's module rating :
        if (localModuleRating != null){
            // 03. Send the push request if the rating status isn't 'LOADING' :
            if (getLocalRatingLiveData().value?.responseType != RatingStatus.LOADING){
                // 04. Convert the module rating to domain module rating and push it :
                mRepository.pushModuleRating(mRatingMapper.transform(
                    promotionId.toInt(), resourceVersionId.toInt(),
                    localModuleRating as UserRatingModule)
                )
            }
            else {
                // A push attempted while the local status is LOADING is only logged: no request is
                // sent and nothing is thrown.
                Log.e(TAG, "pushUserRating() - ERROR, cannot perform this action! Cause: Current rating status is 'LOADING'")
            }
        }
        else {
            // A missing local rating throws, unlike the LOADING case. The call above can also
            // throw: toInt fails with NumberFormatException on non-numeric IDs, and the cast fails
            // with ClassCastException if the stored rating is not a UserRatingModule.
            throw RuntimeException("DialogRatingViewModel - pushUserRating() - ERROR: Failed to push user rating! Cause: localModuleRating is null.")
        }
    }

     /**
      * The average is sent as its decimal text, for example 3.5f becomes "3.5"; NaN is sent as an
      * empty string rather than "NaN".
      */
     fun persistGlobalRating(userRating: Int, averageRating: Float) {
        // 01. Send user's avg rating to repository :
        mRepository.persistGlobalRating(
            userRating,
            if (!averageRating.isNaN()) java.lang.String.valueOf(averageRating) else ""
        )
    }

    /**
     * Transformations.map runs the conversion each time the repository source emits, but only
     * while the returned LiveData has active observers.
     */
    private fun getPushLiveData(): LiveData<Data<GlobalRatingModule>> {
        return Transformations.map(
            mRepository.getPushRatingLiveData()
        ) { domainData ->
            convertDomainGeneralDataToViewModelData(
                domainData
            )
        }
    }

    /**
     * Statuses are matched by reference with ===, against the DomainRatingStatus constants named
     * here. The source is copied unchanged in every branch.
     */
    private fun convertDomainGeneralDataToViewModelData(domainData: Data<DomainGlobalRating>): Data<GlobalRatingModule> {
        if (domainData.responseType === DomainRatingStatus.LOADING) {
            // LOADING carries only the status and source, with no data or error.
            return Data<GlobalRatingModule>(
                RatingStatus.LOADING,
                source = domainData.source
            )
        } else if (domainData.responseType === DomainRatingStatus.ERROR) {
            // The domain error is forwarded, and no data is attached.
            return Data<GlobalRatingModule>(
                RatingStatus.ERROR, error = domainData.error,
                source = domainData.source
            )
        } else if (domainData.responseType === DomainRatingStatus.SUCCESSFUL) {
            // A SUCCESSFUL result must carry data; if it is null, !! throws NullPointerException
            // inside the map function.
            val ratingResponse: GlobalRatingModule = mRatingMapper.transform(domainData.data!!)
            return Data<GlobalRatingModule>(
                RatingStatus.SUCCESS, ratingResponse,
                source = domainData.source
            )
        } else {
            // Any other status throws from inside the map function, so it surfaces during LiveData
            // dispatch.
            throw RuntimeException("ERROR - Repository class - convertDomainGeneralDataToViewModelData() : Unknown DomainRatingStatus type : " + domainData.responseType)
        }
    }



    // ============================================================================================
    // Constructor
    // ============================================================================================

    init {
        // ----- INITIALIZATION OF ALL COMPONENTS -----------------------------------------------

        // 01. Initialize the global rating live data :
        mPushRatingLiveData = getPushLiveData()

    }



    // ============================================================================================
    // Static
    // ============================================================================================

    companion object {
        /**
         * Tag used by the log call in pushUserRating.
         */
        private val TAG = "DialogRatingViewModel"

    }



    /**
     * Public mutable flag that starts false; nothing in this class reads or changes it.
     */
    var isRatingTerminated = false



}
