/*
 * Runs a rating dialog by linking a RatingViewMvc, a DialogRatingViewModel and a
 * CircleProgressDialog. On start the view is initialised, observers are attached for the view
 * lifecycle owner, and the local rating LiveData is seeded with the rating passed in when it holds
 * none. The done button pushes the rating through the view model. The push observer then shows
 * progress. On success it persists the global rating, reports to mListener which fields were
 * filled and plays the success animation. On failure it plays the failure animation, after which a
 * retry message calls the done flow again. bindViewLifeCycleOwner must run before onStart.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingControllerBase
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel.DialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import com.studilib.R

class RatingControllerImpl(
    private val mViewModel: DialogRatingViewModel,
    private val mUserRatingData: RatingModule,
    private val mResourceVersionId: String,
    private val mPromoId: String,
    override val mProgressDialog: CircleProgressDialog
) :
    RatingControllerBase<RatingViewMvc, DialogControllerRatingEvents>(), RatingViewMvc.Listener,
    CircleProgressDialog.OnStatusChangedListener {

    /**
     * Nullable because onDestroy clears it; every use goes through a safe call, so view calls
     * after destroy do nothing.
     */
    private var mViewMvc: RatingViewMvc? = null
    /**
     * Read with !! in initViewModel, so onStart or onResume without a bound owner throws.
     */
    private var mLifeCycleOwner: LifecycleOwner? = null

    // The last error value already shown, so a redelivery of it on re-observe is skipped
    private var mLastHandledError: Data<GlobalRatingModule>? = null

    /* ----------------------------- OBSERVERS --------------------------- */

    private val mLocalUserRatingData = Observer<Data<RatingModule>> {
        // Ignores the emitted value and hands the whole local LiveData to the view, so the view
        // reads the current value itself.
        this@RatingControllerImpl.mViewMvc?.bindData(mViewModel.getLocalRatingLiveData())
    }

    /**
     * Reacts to each state of the rating push; the same instance stays attached across stop and
     * start cycles.
     */
    private val mPushDataObserver = Observer<Data<GlobalRatingModule>> { data ->

        when (data.responseType) {

            RatingStatus.LOADING -> {
                // Show progress bar
                showProgressBar(context.getString(R.string.loading_rating_message_1))
            }

            // The terminated flag on the view model guards against doing the persist and notify
            // work twice, for example when the success value is delivered again after
            // re-observing.
            RatingStatus.SUCCESS -> {
                // User rating has been persisted, animate with success the averageResult

                if (checkNotTerminated("mPushDataObserver")) {
                    Log.i(TAG(this), "mPushDataObserver - PushRatingData succeeded")

                    // Mark current round as terminated
                    mViewModel.isRatingTerminated = true
                    // A SUCCESS value is expected to carry data; both the user rating and the new
                    // average come from it.
                    mViewModel.persistGlobalRating(
                        data.data!!.mUserRating,
                        data.data!!.mAverageRating
                    )

                    // Check for modifications and notify observers
                    checkModificationsAndNotify()

                    // do the success process before closing dialog
                    showSuccessAnimationAndClose()
                } else {
                    // already terminated: just show the success animation and close,
                    // without updating the ViewModel or notifying listeners
                    showSuccessAnimationAndClose()
                }
            }

            RatingStatus.ERROR -> {
                // Compared by reference: LiveData delivers its latest value again to an observer
                // re-added in onStart, and without this check the same failure would replay its
                // animation and error dialog after every restart.
                if (data === mLastHandledError) {
                    return@Observer
                }
                mLastHandledError = data
                Log.e(
                    TAG(this),
                    "mPushDataObserver - ERROR: pushRatingData failed. Error message: ${data.error}"
                )
                // Notify message to User
                showFailedAnimationAndShowErrorDialog()
            }

            else -> {
                // Statuses other than loading, success and error are ignored.
                return@Observer
            }
        }
    }

    /**
     * Ignores which button was pressed and reruns the whole done flow, including the connectivity
     * check.
     */
    private val mRetryListener = DialogInterface.OnClickListener { di, which ->
        onDoneButtonClick()
    }

    /* ----------------------- CONTROLLER LIFECYCLE ---------------------- */
    override fun onStart() {
        super.onStart()
        // The view is initialized before the view model starts feeding it data
        this.mViewMvc?.initialize()
        // Observers are attached before seeding, so the seeded value reaches mLocalUserRatingData
        // once postValue delivers it on the main thread.
        initViewModel()
        updateLocalLiveData()
    }

    override fun onResume() {
        super.onResume()
        // Calling observe again with the same owner and observer as in onStart is accepted by
        // LiveData as already registered and adds nothing.
        initViewModel()
    }

    override fun onStop() {
        // Runs before super.onStop, so the view and observers are released and any visible
        // progress dialog is dismissed before the base class stops.
        this.mViewMvc?.release()
        releaseViewModel()
        mProgressDialog.dismiss()
        super.onStop()
    }

    override fun onDestroy() {
        // After this, the safe calls on mViewMvc do nothing, and initViewModel would fail until a
        // new owner is bound.
        this.mViewMvc?.destroy()
        this.mViewMvc = null
        this.mLifeCycleOwner = null
        super.onDestroy()
    }

    // KEEP STATE
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        this.mViewMvc?.onSaveInstanceState(bundle)
    }

    // RESTORE STATE
    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        this.mViewMvc?.onRestoreInstanceState(bundle)
    }

    /* ----------------------------- PROPERTY REF --------------------------- */

    override fun bindViewMvc(viewMvc: RatingViewMvc) {
        this.mViewMvc = viewMvc
    }

    override fun getViewMvc(): RatingViewMvc? {
        return this.mViewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
        this.mLifeCycleOwner = viewLifecycleOwner
    }

    /* -------------------------------- LOGIC ------------------------------- */

    private fun checkModificationsAndNotify() {
        // Relies on the local LiveData holding a value, which updateLocalLiveData seeds in
        // onStart; the !! throws if it was never set.
        val userRating: RatingModule? = mViewModel.getLocalRatingLiveData().value!!.data

        if (userRating != null) {

            // CHECK COMMENT STATUS
            if (userRating.mComment.isEmpty()) {
                // Each of the four fields produces exactly one listener call, RES_SET or
                // RES_NOT_SET, so listeners always receive the full state.
                mListener?.onCommentEdited(RatingEventStatus.RES_NOT_SET)
            } else {
                mListener?.onCommentEdited(RatingEventStatus.RES_SET)
            }


            // CHECK SATISFACTION STATUS
            if (userRating.mSatisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE) {
                mListener?.onSatisfactionEdited(RatingEventStatus.RES_NOT_SET)
            } else {
                mListener?.onSatisfactionEdited(RatingEventStatus.RES_SET)
            }

            // CHECK DIFFICULTY STATUS
            if (userRating.mDifficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE) {
                mListener?.onDifficultyEdited(RatingEventStatus.RES_NOT_SET)
            } else {
                mListener?.onDifficultyEdited(RatingEventStatus.RES_SET)
            }

            // CHECK DURATION STATUS
            if (userRating.mHoursSpent == 0 && userRating.mMinutesSpent == 0) {
                mListener?.onDurationEdited(RatingEventStatus.RES_NOT_SET)
            } else {
                mListener?.onDurationEdited(RatingEventStatus.RES_SET)
            }

        }


    }

    private fun initViewModel() {
        mViewModel.getLocalRatingLiveData().observe(mLifeCycleOwner!!, mLocalUserRatingData)
        mViewModel.getPushRatingLiveData().observe(mLifeCycleOwner!!, mPushDataObserver)
    }

    private fun releaseViewModel() {
        // mLastHandledError is kept here on purpose, so an error already shown is still recognised
        // when the observers are re-added.
        mViewModel.getPushRatingLiveData().removeObserver(mPushDataObserver)
        mViewModel.getLocalRatingLiveData().removeObserver(mLocalUserRatingData)
    }

    private fun updateLocalLiveData() {
        // Only while the rating is not terminated
        if (checkNotTerminated("updateLocalLiveData()")) {
            // Seed the live data with the initial user rating when it holds none
            if (mViewModel.getLocalRatingLiveData().value?.data == null) {
                // Marked SUCCESS with SD_SYSTEM as its source so the view binds it like loaded
                // data; a value restored or kept by the view model is not overwritten.
                val localData =
                    Data(RatingStatus.SUCCESS, mUserRatingData, null, SourceData.SD_SYSTEM)

                mViewModel.getLocalRatingLiveData().postValue(localData)
            }
        }
    }

    /* ----------------------------- VIEW LISTENERS IMPLEMENTED ---------------------------- */

    override fun onSatisfactionScrolled() {
        mListener?.onSatisfactionScrolled()
    }

    override fun onDifficultyScrolled() {
        mListener?.onDifficultyScrolled()
    }

    override fun onDurationScrolled() {
        mListener?.onDurationScrolled()
    }

    override fun onCommentScrolled() {
        mListener?.onCommentScrolled()
    }

    override fun onCancelButtonClick() {
        // Cancel closes the dialog without pushing anything, whatever the push state is.
        hideProgressDialog()
        closeRatingDialog()
    }

    override fun onDoneButtonClick() {
        if (checkNotTerminated("onDoneButtonClick()")) {
            // Without connectivity no push is attempted; the message's retry button repeats this
            // check.
            if (isConnectedToInternet()) {
                // Perform push to server
                mViewModel.pushUserRating(mPromoId, mResourceVersionId)
            } else {

                // Notify message to user
                showMessage(
                    context.getString(R.string.message_rating_error_no_connectivity),
                    mRetryListener
                )

                Log.e(
                    TAG(this),
                    "onDoneButtonClick(): ERROR - Cannot perform pushUserRating()! Cause: No internet connectivity"
                )
            }
        } else {
            // When the rating is already terminated, a leftover progress dialog is hidden instead.
            hideProgressDialog()
        }
    }

    override fun onAnimationFailureDone() {
        // Reached after the failure animation ends. The progress is hidden before the
        // unknown-error message offers the same retry as the no-connectivity case.
        hideProgressDialog()

        showMessage(
            context.getString(R.string.message_rating_error_unknown),
            mRetryListener
        )
    }

    override fun onAnimationSuccessDone() {
        // The dialog closes only after the success animation completes, not when the push
        // succeeds.
        hideProgressDialog()
        closeRatingDialog()
    }

    override fun onBackPressed(): Boolean {
        // Returns false once the view is gone, so the caller treats back as unhandled.
        return mViewMvc?.onBackPressed() ?: false
    }

    /**
     * This method checks whether or not the current rating has already been terminated.
     * If terminated, we have already uploaded to the server the player rating and its new average rating.
     *
     * @return False if the rating is already terminated. True otherwise.
     */
    private fun checkNotTerminated(operation: String): Boolean {
        // The flag is set only in the success branch of mPushDataObserver, so every guarded action
        // is refused after a successful push.
        if (mViewModel.isRatingTerminated) {
            Log.w(
                TAG(this),
                "$operation: No need to perform this action. Cause: Rating is already terminated"
            )

            return false
        }

        return true
    }

    /**
     * Registers this controller as listener of the progress dialog and the view.
     */
    override fun registerToObservers() {
        // Makes this controller the target of the progress dialog's animation callbacks
        // (onAnimationSuccessDone, onAnimationFailureDone) and of the view's button and scroll
        // callbacks.
        mProgressDialog.setListener(this)
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservers() {
        // Clearing the dialog listener with null stops late animation callbacks from reaching this
        // controller.
        mProgressDialog.setListener(null)
        mViewMvc?.unregisterListener(this)
    }

}
