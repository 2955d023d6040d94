/*
 * Abstract base for rating controllers that ties lifecycle callbacks to the subclass's observer
 * registration. It holds an optional listener that receives close requests. It wraps a progress
 * dialog supplied by the subclass and can show a quit/retry alert. Subclasses provide getViewMvc
 * and mProgressDialog. The view must be non-null by onStart, because the onStart check and the
 * context getter both fail otherwise.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.controller

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.viewMvc.ViewMvc
import com.studilib.R

abstract class RatingControllerBase<ViewType : ViewMvc, ListenerType : RatingController.Listener>
    : RatingController<ViewType, ListenerType> {
    protected var mListener: ListenerType? = null

    /**
     * Throws before any observer registration if the subclass has no view yet.
     */
    override fun onStart() {
        if (getViewMvc() == null) {
            throw RuntimeException("${TAG(this)} - onStart() : ERROR - ViewMvc must NOT be NULL")
        }

        registerToObservers()
    }

    /**
     * registerToObservers runs on both onStart and onResume, and unregisterFromObservers on both
     * onStop and onDestroy. The subclass implementations therefore run once per callback.
     */
    override fun onResume() {
        registerToObservers()
    }

    override fun onStop() {
        unregisterFromObservers()
    }

    override fun onDestroy() {
        unregisterFromObservers()
    }

    override fun setListener(listener: ListenerType?) {
        mListener = listener
    }

    override fun onSaveInstanceState(bundle: Bundle) {
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
    }

    /**
     * Does nothing when no listener has been set.
     */
    override fun closeRatingDialog() {
        mListener?.apply {
            onCloseDialogRequested()
        }
    }

    /**
     * Acts only when the dialog is hidden, so a call while it is already showing leaves the
     * earlier message in place.
     */
    protected fun showProgressBar(message: String) {
        if (!mProgressDialog.isShowing) {
            mProgressDialog.setMessage(message)
            mProgressDialog.show()
        }
    }

    protected fun hideProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.closeWithAlpha()
        }
    }

    protected fun showSuccessAnimationAndClose() {
        mProgressDialog.showSuccessAnimationAsync()
    }

    protected fun showFailedAnimationAndShowErrorDialog() {
        mProgressDialog.showFailedAnimationAsync()
    }

    /**
     * Stays false when the view, its root view or its context is null. Otherwise it uses the
     * ConnectivityHelper result.
     */
    protected fun isConnectedToInternet(): Boolean {
        var isConnected = false
        getViewMvc()?.rootView?.context?.apply {
            isConnected = ConnectivityHelper.isConnectedToNetwork(this)
        }

        return isConnected
    }

    /**
     * Supplied by the subclass, and used by every progress, success and failure helper above.
     */
    protected abstract val mProgressDialog: CircleProgressDialog

    abstract fun getViewMvc(): ViewType?

    /**
     * Open a non-cancelable Alert Dialog with the given message and quit / retry buttons
     */
    protected fun showMessage(message: String, retryListener: DialogInterface.OnClickListener) {
        // The quit button only forwards a close request to the listener, and does nothing if none
        // is set.
        val alertListener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                mListener?.onCloseDialogRequested()
            }
        }

        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.button_quit), alertListener)
            .setNegativeButton(context.getString(R.string.button_retry), retryListener)
            .create()
            .show()
    }

    /**
     * Throws a NullPointerException if getViewMvc returns null, so showMessage needs a view to be
     * present.
     */
    protected val context: Context
        get() = getViewMvc()!!.rootView.context
}
