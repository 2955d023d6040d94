/*
 * Drives a request-rating dialog. When the user confirms and the device is online, it asks the
 * view model to fetch the user's rating. It then observes the fetch LiveData: it shows a progress
 * dialog while loading, hands a remote success to the listener, and shows a retry message on
 * error. The view and lifecycle owner must be bound before onStart, because the observer is
 * attached with the bound owner in onStart and onResume and removed in onStop. Handled values get
 * their source rewritten to SD_SYSTEM so that a redelivered value is not acted on twice.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.controller

import android.content.DialogInterface
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingControllerBase
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RequestControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.ModuleRequestRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.RequestRatingResult
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel.RequestDialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc.RequestRatingViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import com.studilib.R

internal class RequestRatingControllerImpl(
    private val mViewModel: RequestDialogRatingViewModel,
    private val mModuleRequestRating: ModuleRequestRating,
    mProgressDialog: CircleProgressDialog
) : RatingControllerBase<RequestRatingViewMvc, RequestControllerRatingEvents>(),
    RequestRatingViewMvc.Listener {
    companion object {
        private const val TAG = "RequestDialogRatingC..."
    }

    private var mViewMvc: RequestRatingViewMvc? = null
    private var mLifeCycleOwner: LifecycleOwner? = null

    /**
     * Retrying from a message dialog takes the same path as the OK button, including the
     * connectivity check.
     */
    private val mRetryListener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            onOkClicked()
        }


    private val mFetchDataObserver: Observer<Data<RequestRatingResult>> =
        Observer<Data<RequestRatingResult>> { data ->
            when (data.responseType) {
                RatingStatus.LOADING -> {
                    showProgressBar(context.getString(R.string.loading_rating_message_1))
                }
                RatingStatus.SUCCESS -> {
                    // Only results marked as remote are forwarded. The source is switched to
                    // SD_SYSTEM only when a listener is set, so with no listener a redelivered
                    // value still counts as new.
                    if (data.source === SourceData.SD_REMOTE) {
                        // This flag stops onStop from dismissing mProgressDialog after a
                        // successful fetch.
                        mViewModel.isRatingTerminated = true
                        hideProgressDialog()
                        mListener?.let {
                            data.source = SourceData.SD_SYSTEM
                            // A remote success must carry both fields, since each is dereferenced
                            // with !! and a null would throw here.
                            it.onRatingDataFetched(
                                data.data!!.userRatingModule!!,
                                data.data!!.ratingUiConfig!!
                            )
                        }
                    }
                }
                RatingStatus.ERROR -> {
                    // An error already shown is marked SD_SYSTEM, so re-observing does not show it again.
                    if (data.source !== SourceData.SD_SYSTEM) {
                        data.source = SourceData.SD_SYSTEM
                        Log.e(
                            TAG,
                            "mFetchDataObserver - ERROR: fetchRatingData failed. Error message: " + data.error
                        )
                        hideProgressDialog()
                        showMessage(context.getString(R.string.message_rating_error_unknown), mRetryListener)
                    }
                }
            }
        }


    protected override val mProgressDialog: CircleProgressDialog = mProgressDialog



   /**
    * Observing again in onResume has no effect when already registered, because LiveData ignores a
    * repeat observe of the same observer with the same owner.
    */
   override fun onStart() {
        super.onStart()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        initViewModel()
    }

    /**
     * The observer is detached first. The progress dialog is then dismissed unless a remote
     * success has already set isRatingTerminated.
     */
    override fun onStop() {
        releaseViewModel()

        // If rating data is successfully fetched and terminated, we DO NOT hide the progress dialog
        if (!mViewModel.isRatingTerminated) {
            mProgressDialog.dismiss()
        }

        super.onStop()
    }

    /**
     * After this, onStart needs a fresh bindViewLifeCycleOwner call, or the !! in initViewModel
     * throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLifeCycleOwner = null
    }

    /**
     * Reached both from the view's OK button and from the retry listener after an error or a
     * missing connection.
     */
    override fun onOkClicked() {
        if (isConnectedToInternet()) {
            mViewModel.fetchUserRating(mModuleRequestRating.promoId, mModuleRequestRating.resourceVersionId)
        } else {
            showMessage(
                context.getString(R.string.message_rating_error_no_connectivity),
                mRetryListener
            )
            Log.e(
                TAG,
                "onOkClicked(): ERROR - Cannot perform fetchUserRating()! Cause: No internet connectivity"
            )
        }
    }

    /**
     * Cancelling drops any visible progress and leaves the decision to the listener, if one is
     * set.
     */
    override fun onCancelClicked() {
        hideProgressDialog()
        mListener?.onIgnoreRequested()
    }

    override fun bindViewMvc(viewMvc: RequestRatingViewMvc) {
        this.mViewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
       this.mLifeCycleOwner = viewLifecycleOwner

    }

    override fun getViewMvc(): RequestRatingViewMvc? = mViewMvc

    /**
     * Requires a bound lifecycle owner, so bindViewLifeCycleOwner must run before onStart.
     */
    private fun initViewModel() {
        mViewModel.getFetchRatingLiveData()
            .observe(mLifeCycleOwner!!, mFetchDataObserver)
    }

    private fun releaseViewModel() {
        mViewModel.getFetchRatingLiveData()
            .removeObserver(mFetchDataObserver)
    }

    /**
     * With no view bound, this and unregisterFromObservers do nothing.
     */
    override fun registerToObservers() {
        if (mViewMvc != null) {
            mViewMvc!!.registerListener(this)
        }
    }

    override fun unregisterFromObservers() {
        if (mViewMvc != null) {
            mViewMvc!!.unregisterListener(this)
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
