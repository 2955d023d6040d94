/*
 * Drives the monthly form screen by linking a bound view, the view model's fetch and push
 * LiveData, a progress dialog and alert dialogs. bindViewMvc and bindViewLifeCycleOwner must be
 * called before onStart, which throws without a view and force-unwraps the lifecycle owner.
 * Sending runs onSendFormClicked, then viewModel.pushUserAnswers, then mPushDataObserver, which
 * starts a success or failure animation whose end comes back through onAnimationSuccessDone or
 * onAnimationFailureDone. The view model's failureCause and isFormTerminated are shared state: the
 * first is reported to the Listener on failure, and the second stops repeated success handling and
 * routes later errors to the leave dialog.
 */
package com.draledex.lib.ui.monthlyForm.presentation

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModel
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.controllers.ControllerMvc
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.SourceData
import com.studilib.R

class MonthlyFormController(
    private val viewModel: MonthlyFormViewModel,
    private val progressDialog: CircleProgressDialog
    ) : ControllerMvc<MonthlyFormViewMvc>,
    MonthlyFormViewMvc.Listener,
    CircleProgressDialog.OnStatusChangedListener
{
    // Receives the final outcome: success after a sent or already-submitted form, or failure with
    // the view model's failureCause once the user closes the leave dialog.
    interface Listener : ControllerMvc.Listener {
        fun onMonthlyFormTerminatedWithSuccess()
        fun onMonthlyFormFailed(cause: MonthlyFormFailureCause)
    }

    // Set by bindViewLifeCycleOwner; initViewModel force-unwraps it, so it must be bound before
    // onStart or onResume.
    private var mLifeCycleOwner: LifecycleOwner? = null
    private var mViewMvc: MonthlyFormViewMvc? = null
    private var mListener: Listener? = null
    // Each alert dialog created here is tracked so that onStop can dismiss all of them and empty
    // the list.
    private val mDialogList = ArrayList<AlertDialog>()

    // Listeners are registered and LiveData observed before the fetch starts, so the fetch's
    // LOADING state can already open the progress dialog.
    override fun onStart() {
        if (mViewMvc == null) {
            throw IllegalStateException("${TAG()} - onStart() : ERROR - ViewMvc must NOT be NULL")
        }
        registerToObservers()
        mViewMvc!!.initialize()
        initViewModel()
        fetchFormData()
    }

    // Undoes onStart and onResume: releases the view, removes both LiveData observers, drops the
    // listeners, and dismisses the progress dialog and every tracked alert dialog.
    override fun onStop() {
        mViewMvc?.release()
        releaseViewModel()
        unregisterFromObservers()
        progressDialog.dismiss()
        mDialogList.forEach { it.dismiss() }
        mDialogList.clear()
    }

    // Re-attaches listeners and observers without fetching again; LiveData delivers its latest
    // value to the re-added observers once the owner is active, so the current state is shown
    // again.
    override fun onResume() {
        registerToObservers()
        initViewModel()
    }

    // Runs onStop first, then destroys the view and clears both bindings, so a new bindViewMvc is
    // needed before the next onStart.
    override fun onDestroy() {
        onStop()
        mViewMvc?.destroy()
        mViewMvc = null
        mLifeCycleOwner = null
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        mViewMvc?.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        mViewMvc?.onRestoreInstanceState(bundle)
    }

    override fun onBackPressed(): Boolean {
        // Delegates to the view and returns false when no view is bound.
        return mViewMvc?.onBackPressed() ?: false
    }

    override fun bindViewMvc(viewMvc: MonthlyFormViewMvc) {
        mViewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
        mLifeCycleOwner = viewLifecycleOwner
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    /**
     * Registers to Observers of this instance
     * This method should be called in onStart() and onResume() methods
     */
    private fun registerToObservers() {
        progressDialog.setListener(this)
        mViewMvc?.registerListener(this)
    }

    /**
     * Unregisters from Observers of this instance
     * This method should be called in onStop() method
     */
    private fun unregisterFromObservers() {
        progressDialog.setListener(null)
        mViewMvc?.unregisterListener(this)
    }

    override fun onFormTerminated() {
        mListener?.onMonthlyFormTerminatedWithSuccess()
    }

    // When offline, the send is abandoned: the cause becomes CONNECTIVITY and the leave dialog
    // ends the form without offering a retry.
    override fun onSendFormClicked() {
        if (!isConnectedToInternet()) {
            viewModel.failureCause = MonthlyFormFailureCause.CONNECTIVITY
            showErrorMessageBeforeToLeave()
            return
        }
        viewModel.pushUserAnswers()
    }

    // Called by the progress dialog after showSuccessAnimationAsync finishes; setting
    // isFormTerminated makes mPushDataObserver ignore any later SUCCESS.
    override fun onAnimationSuccessDone() {
        hideProgressDialog()
        mViewMvc?.onFormSentSuccessfully()
        viewModel.isFormTerminated = true
    }

    // Called after showFailedAnimationAsync finishes, so the retry dialog opens only once the
    // animation has played.
    override fun onAnimationFailureDone() {
        hideProgressDialog()
        showErrorMessageWithRetry()
    }

    // The context comes from the view's root view; the result is null when either one is missing.
    private fun getContext(): Context? {
        mViewMvc?.let { viewMvc ->
            viewMvc.getRootView()?.let { return it.context }
        }
        return null
    }

    // Returns false when no context is available, so a screen without a bound view counts as
    // offline.
    private fun isConnectedToInternet(): Boolean {
        getContext()?.let {
            return ConnectivityHelper.isConnectedToNetwork(it)
        }
        return false
    }

    /**
     * Init View Model
     * Observe all LiveData of the View Model
     */
    private fun initViewModel() {
        // Both observers are tied to the bound lifecycle owner and stop receiving updates when it
        // becomes inactive.
        viewModel.fetchLiveData.observe(mLifeCycleOwner!!, mFetchLiveDataObserver)
        viewModel.pushLiveData.observe(mLifeCycleOwner!!, mPushDataObserver)
    }

    /**
     * Release all LiveData observers attached to the View Model
     */
    private fun releaseViewModel() {
        viewModel.pushLiveData.removeObserver(mPushDataObserver)
        viewModel.fetchLiveData.removeObserver(mFetchLiveDataObserver)
    }

    /**
     * Observer of LiveData which is observing the UserAnswers
     */
    private val mFetchLiveDataObserver = object : Observer<Data<UserMonthlyForm>> {
        // LOADING opens the progress dialog, SUCCESS passes the LiveData to the view, and ERROR
        // ends the form through manageFetchErrorResult.
        override fun onChanged(data: Data<UserMonthlyForm>) {
            when(data.responseType){
                // getContext() is force-unwrapped, so the view and its root view must be present
                // whenever a LOADING state arrives.
                DefaultDataStatus.LOADING -> showProgressBar(getContext()!!.getString(R.string.loading_rating_message_1))
                DefaultDataStatus.SUCCESS -> {
                    // The view receives the LiveData object itself, not the form value carried in
                    // this update.
                    mViewMvc?.bindData(viewModel.fetchLiveData)
                    hideProgressDialog()
                }
                DefaultDataStatus.ERROR -> {
                    Log.e(this@MonthlyFormController.TAG(), "mFetchLiveDataObserver - ERROR: fetch form data failed. Error message: ${data.error}")
                    manageFetchErrorResult(data)
                }
            }
        }
    }

    private val mPushDataObserver = object : Observer<Data<ServerResponseError>> {
        override fun onChanged(data: Data<ServerResponseError>) {
            when(data.responseType){
                DefaultDataStatus.LOADING -> showProgressBar(getContext()!!.getString(R.string.loading_rating_message_1))
                DefaultDataStatus.SUCCESS -> {
                    // Once the form is terminated, for example after the success animation, a
                    // repeated SUCCESS does not replay the animation.
                    if (viewModel.isFormTerminated) return
                    Log.i(this@MonthlyFormController.TAG(), "mPushDataObserver - Push Form Data succeeded")
                    // The end of this animation is reported through onAnimationSuccessDone.
                    progressDialog.showSuccessAnimationAsync()
                }
                DefaultDataStatus.ERROR -> {
                    Log.e(this@MonthlyFormController.TAG(), "mPushDataObserver - ERROR: push form data failed. Error message: ${data.error}, ErrorCode: ${data.data?.code}")
                    managePushErrorResult(data)
                }
            }
        }
    }

    private fun fetchFormData() {
        viewModel.fetchUserAnswers()
    }

    // A fetch error always ends the form: a remote source is recorded as SERVER, any other source
    // as UNKNOWN, and then the leave dialog is shown.
    private fun manageFetchErrorResult(data: Data<UserMonthlyForm>) {
        //set failure cause depending of the source of data
        if (data.source == SourceData.SD_REMOTE) viewModel.failureCause = MonthlyFormFailureCause.SERVER
        else viewModel.failureCause = MonthlyFormFailureCause.UNKNOWN
        hideProgressDialog()
        showErrorMessageBeforeToLeave()
    }

    // Checks run in order: an already-submitted server error gets its own dialog, else a
    // terminated form gets the leave dialog, else the failure animation leads to the retry dialog;
    // for example, a remote PF_FORM_ALREADY_SUBMITTED wins even when isFormTerminated is true.
    private fun managePushErrorResult(data: Data<ServerResponseError>) {
        //set failure cause depending of the source of data
        if (data.source == SourceData.SD_REMOTE) viewModel.failureCause = MonthlyFormFailureCause.SERVER
        else viewModel.failureCause = MonthlyFormFailureCause.UNKNOWN

        //analyse error
        if (viewModel.failureCause == MonthlyFormFailureCause.SERVER) {
            when(data.data){
                ServerResponseError.PF_FORM_ALREADY_SUBMITTED -> {
                    hideProgressDialog()
                    showErrorMessageFormAlreadySubmitted()
                    return
                }
                else -> {}
            }
        }

        if (viewModel.isFormTerminated) {
            hideProgressDialog()
            showErrorMessageBeforeToLeave()
            return
        }

        progressDialog.showFailedAnimationAsync()

    }

    // If the dialog is already showing, it keeps its current message; a new message is applied
    // only when the dialog opens.
    private fun showProgressBar(message: String) {
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message)
            progressDialog.show()
        }
    }

    // Fades the dialog out only while it is visible, so extra calls have no effect.
    private fun hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.closeWithAlpha()
        }
    }

    // The form is marked terminated before the dialog is built, so later push errors take this
    // path again; the close button reports failure with whatever failureCause is current when it
    // is clicked.
    private fun showErrorMessageBeforeToLeave() {
        viewModel.isFormTerminated = true
        val closeListener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                mListener?.onMonthlyFormFailed(viewModel.failureCause)
            }
        }
        // Without a context no dialog appears, yet the form stays terminated and the listener is
        // not notified.
        getContext()?.let {
            val dialog = AlertDialog.Builder(it)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("Malheureusement le formulaire n'a pas pu être enregistré et nous vous prions de nous en excuser.\nIl vous sera de nouveau soumis lors de votre prochaine connexion.\nMerci.")
                .setCancelable(false)
                .setTitle("Une erreur est survenue")
                .setPositiveButton(it.getString(R.string.dialog_button_close), closeListener)
                .create()
            mDialogList.add(dialog)
            dialog.show()
        }
    }

    // The close button reports success, because the server already holds a submission for the
    // period; isFormTerminated is left unchanged.
    private fun showErrorMessageFormAlreadySubmitted() {
        val closeListener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                mListener?.onMonthlyFormTerminatedWithSuccess()
            }
        }
        getContext()?.let {
            val dialog = AlertDialog.Builder(it)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("Nous sommes désolés mais un formulaire a déjà été soumis pour la période en cours.\nVos réponses n'ont pas été prises en compte.")
                .setCancelable(false)
                .setTitle("Oups!")
                .setPositiveButton(it.getString(R.string.dialog_button_close), closeListener)
                .create()
            mDialogList.add(dialog)
            dialog.show()
        }
    }

    // Retry calls onSendFormClicked again, including its connectivity check; cancel switches to
    // the leave dialog, which ends the form.
    private fun showErrorMessageWithRetry() {
        getContext()?.let {
            val retryListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    onSendFormClicked()
                }
            }
            val cancelListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    showErrorMessageBeforeToLeave()
                }
            }
            // Retry is placed on the negative button and cancel on the positive one, so button
            // roles do not follow their labels.
            val dialog = AlertDialog.Builder(it)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle("Une erreur est survenue")
                .setMessage("Oups! Une erreur est survenue lors de l'envoi du formulaire. Souhaitez-vous réessayer?")
                .setCancelable(false)
                .setNegativeButton(it.getString(R.string.button_retry), retryListener)
                .setPositiveButton(it.getString(R.string.button_cancel), cancelListener)
                .create()
            mDialogList.add(dialog)
            dialog.show()
        }
    }
}
