/*
 * Base for forum fragments where a text is written with attachments. One upload controller holds
 * the attached documents; it is created in onCreate and restored from the saved bundle. Subclasses
 * bind it to their container view, open the picker with askAttachment and call uploadedGuuids
 * before sending. Picked files arrive through onNewDocumentReadyForUpload, which refuses
 * duplicates and starts the upload at once. Rejections and failures show as toasts, while the
 * other controller callbacks do nothing.
 */
package com.draledex.lib.ui.forum

import android.app.AlertDialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import com.draledex.lib.abstracts.MyAbstractUploadableFragment
import com.draledex.lib.data.provider.UploadableDocument
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity
import com.studilib.R
import module_communication.loaderManager.tasks.LoaderTask
import java.io.File

/**
 * A forum screen where a text is written with attachments: a photo, a document or a recording,
 * each uploaded at once; their guuids go with the text.
 */
abstract class ForumAttachmentsFragment : MyAbstractUploadableFragment(), UploadableControllerWithContainer.Listener {

    /**
     * Created in onCreate, so it exists before a subclass's onCreateView binds a container;
     * subclasses may also clear it after a send.
     */
    protected lateinit var mUploads: UploadableControllerWithContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUploads = UploadableControllerWithContainer(requireActivity())
        mUploads.setListener(this)
        // Restores the documents saved by onSaveInstanceState, so attachments survive a
        // configuration change.
        savedInstanceState?.let { mUploads.restoreUploadInstanceState(it) }
    }

    protected fun bindAttachments(container: LinearLayout) = mUploads.bindContainerView(container)

    protected fun askAttachment() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.attach_title)
            .setItems(resources.getStringArray(R.array.attach_choices)) { _, which ->
                when (which) {
                    // Positions follow the order of the attach_choices array: 0 opens the camera,
                    // 1 a document, anything else audio; reordering that array changes which
                    // picker opens.
                    0 -> startCameraIntent()
                    1 -> startDocumentIntent(false)
                    else -> startAudioIntent()
                }
            }
            .show()
    }

    /** The guuids of the uploaded attachments, or null while some are not uploaded (with a message). */
    protected fun uploadedGuuids(): List<String>? {
        // An empty guuid means the document has no server id yet; e.g. with two attachments and
        // one still empty, the user gets a toast and callers get null and stop.
        if (mUploads.getListUploadableDocuments().any { it.guuid.isEmpty() }) {
            Toast.makeText(requireContext(), R.string.forum_attachments_not_sent, Toast.LENGTH_LONG).show()
            return null
        }
        // Every guuid is non-empty here; no attachments gives an empty list, not null, so a text
        // without attachments can still be sent.
        return mUploads.getListUploadableDocuments().map { it.guuid }
    }

    override fun onNewDocumentReadyForUpload(file: File) {
        // The same file attached twice is refused with a short toast instead of being uploaded
        // again.
        if (mUploads.isAlreadyUploaded(file))
            Toast.makeText(requireContext(), R.string.message_attachment_file_already_added, Toast.LENGTH_SHORT).show()
        else
            mUploads.uploadFile(file)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mUploads.saveUploadInstance(outState)
    }

    /**
     * Releases the controller before the superclass tears the fragment down.
     */
    override fun onDestroy() {
        mUploads.destroy()
        super.onDestroy()
    }

    override fun onUploadManagerStart() {}

    override fun onUploadManagerDone(successes: Int, failures: Int, added: Int, deleted: Int) {}

    override fun onUploadRejected(key: String, cause: UploadFileValidity.UploadRejectionCause, doc: UploadableDocument) {
        // Only the two size limits get their own message; every other rejection cause is reported
        // as a format that is not allowed.
        val message = when (cause) {
            UploadFileValidity.UploadRejectionCause.MAX_SIZE_LIMIT -> R.string.dialog_message_upload_document_failed_max_size
            UploadFileValidity.UploadRejectionCause.MIN_SIZE_LIMIT -> R.string.dialog_message_upload_document_failed_min_size
            else -> R.string.dialog_message_attachment_format_not_allowed
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun onUploadCanceled(key: String, doc: UploadableDocument) {}

    override fun onUploadFailed(key: String, cause: LoaderTask.TaskFailureCause, doc: UploadableDocument) {
        // Uses the same message as uploadedGuuids, so a failed upload and an unfinished one read
        // alike to the user.
        Toast.makeText(requireContext(), R.string.forum_attachments_not_sent, Toast.LENGTH_LONG).show()
    }

    override fun onUploadRemovedByUser(key: String, doc: UploadableDocument) {}

    override fun getAllViews(rootView: android.view.View) {}

    override fun isConnected() {}

    override fun notConnected() {}

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_FORUM)
}
