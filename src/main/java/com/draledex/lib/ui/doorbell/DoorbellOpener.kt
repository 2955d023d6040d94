/*
 * Shows a feedback dialog, optionally after uploading a log file whose returned ids are attached
 * to the feedback. The constructor fills the dialog from the current user. Each showDialog call
 * resets the dialog and then either shows it at once or starts a background upload. The upload
 * callbacks report to uploadListener and then show the dialog on the UI thread. alertDialog keeps
 * the dialog shown after an upload so that the next show or reset can dismiss it.
 */
package com.draledex.lib.ui.doorbell

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.doorbell.custom.CustomDoorbell
import com.draledex.module_presentation_base.extensions.runOnUiThread
import com.studilib.R
import java.io.File
import org.jetbrains.anko.doAsync

class DoorbellOpener(private val activity: Activity) {

    var uploadListener: Listener? = null

    private  var alertDialog: AlertDialog? = null

    private val id: String by lazy { activity.resources.getString(R.string.doorbel_id) }
    private val apiKey: String by lazy { activity.resources.getString(R.string.doorbel_key) }
    /**
     * id.toInt() throws if the id resource is not a numeric string, and this first happens during
     * init.
     */
    internal val doorbell: CustomDoorbell by lazy { CustomDoorbell(activity, id.toInt(), apiKey) }
    private val doorbellUploader: DoorbellUploader by lazy { DoorbellUploader(activity, id, apiKey) }

    /**
     * This listener is attached only for calls that pass a log file. A later call without a file
     * clears it, so an upload still running then reports to nobody.
     */
    private val doorbellUploaderListener = object : DoorbellUploader.Listener {

        override fun onSuccess(ids: List<Int>) {
            // The ids are attached before the dialog opens so that the sent feedback includes the
            // uploaded file.
            doorbell.addAttachments(ids)
            uploadListener?.onUploadTerminated(true)
            showDialog()
        }

        override fun onError() {
            // On failure the dialog still opens, just without attachments.
            uploadListener?.onUploadTerminated(false)
            showDialog()
        }

        private fun showDialog() {
            // Dismiss and show run through runOnUiThread, whatever thread the upload callback
            // arrives on.
            runOnUiThread {
                // An earlier dialog that is still showing is closed first so that two dialogs
                // never stack.
                alertDialog?.let { if (it.isShowing) it.dismiss() }
                alertDialog = doorbell.show()
            }
        }
    }

    init {
        initDoorbell()
    }

    fun showDialog(logFile: File? = null) {
        reset()
        if (logFile == null) {
            doorbell.show()
        } else {
            doorbellUploader.listener = doorbellUploaderListener
            // onUploadStart fires before the background work is queued, so listeners always see
            // the start before the result.
            uploadListener?.onUploadStart()
            uploadFileAsync(doorbellUploader, logFile)
        }
    }

    /**
     * A connected user gets email and name filled in and the email field hidden. Otherwise the
     * field is shown for entry. The loggedIn property is set in both cases.
     */
    private fun initDoorbell() {
        val user = UserLMS.getInstance(activity.applicationContext)
        doorbell.apply {
            poweredByField.visibility = View.GONE
            dialogBuilder.setTitle(activity.getString(R.string.doorbell_dialog_title))
            emailField.hint = activity.getString(R.string.doorbell_dialog_field_email_hint)
            messageField.hint = activity.getString(R.string.doorbell_dialog_field_message_hint)
            setPositiveButtonText(activity.getString(R.string.send))
            setNegativeButtonText(activity.getString(R.string.button_cancel))
            if (user.isConnected) {
                setEmail(user.mEmail)
                setName("${user.mFirstName} ${user.mLastName}")
                addProperty("loggedIn", true)
                emailField.visibility = View.GONE
            } else {
                addProperty("loggedIn", false)
                emailField.visibility = View.VISIBLE
            }
        }
    }

    private fun reset() {
        doorbellUploader.listener = null
        alertDialog?.dismiss()
        alertDialog = null
        doorbell.apply {
            disableNPSRatings()
            messageField.setText("")
            clearAttachments()
        }
        // The user is read again here, so any change in login state since the last call is
        // applied.
        initDoorbell()
    }

    /**
     * doAsync moves the call off the calling thread, while uploadFile itself only enqueues the
     * request.
     */
    private fun uploadFileAsync(uploader: DoorbellUploader, file: File) = uploader.doAsync { uploader.uploadFile(file) }

    interface Listener {
        fun onUploadStart()
        fun onUploadTerminated(isSuccessful: Boolean)
    }
}
