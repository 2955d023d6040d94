/*
 * Keeps the attachments of a message and drives their uploads through an UploaderManager, and it
 * receives that manager's callbacks as its listener. uploadFile asks the manager to upload a file.
 * Unless the manager refused the file during that same call, it stores an UploadableDocument under
 * the returned task id and adds a row. Later callbacks find the document by task id and update its
 * status, progress or guuid. Rows exist only while a container is bound, and resetView rebuilds
 * them from the document list.
 */
package com.draledex.lib.ui.common.uploadableController

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.UploadableDocument
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidator
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity
import com.draledex.module_communication.uploaderManager.presentation.UploaderManagerBuilder
import com.draledex.module_communication.uploaderManager.presentation.processors.ImagePostprocessor
import com.draledex.module_communication.uploaderManager.presentation.processors.ImagePreprocessor
import com.draledex.module_presentation_base.viewHolders.UploadAttachmentViewHolder
import com.studilib.R
import module_communication.loaderManager.tasks.LoaderTask
import module_communication.loaderManager.validation.Validator
import module_communication.uploaderManager.domain.manager.UploaderManager
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import java.io.File

/**
 * The attachments of a message being written: each file is uploaded at once, shown in the bound
 * container with its progress and a cross to remove it; its guuid is kept for the message.
 */
class UploadableControllerWithContainer(private val activity: Activity) : UploaderManager.Listener {

    /**
     * Each callback names the document by its task id, passed as a string key.
     */
    interface Listener {
        fun onUploadManagerStart()
        /** At the end of a run: the uploads done and failed, the files still waiting and those removed. */
        fun onUploadManagerDone(successes: Int, failures: Int, added: Int, deleted: Int)
        fun onUploadRejected(key: String, cause: UploadFileValidity.UploadRejectionCause, doc: UploadableDocument)
        fun onUploadCanceled(key: String, doc: UploadableDocument)
        fun onUploadFailed(key: String, cause: LoaderTask.TaskFailureCause, doc: UploadableDocument)
        fun onUploadRemovedByUser(key: String, doc: UploadableDocument)
    }

    private val mDocuments = ArrayList<UploadableDocument>()
    /**
     * The row shown for each document; emptied whenever the rows are rebuilt.
     */
    private val mRows = HashMap<UploadableDocument, UploadAttachmentViewHolder>()
    private var mContainer: LinearLayout? = null
    private var mListener: Listener? = null
    /**
     * Counts removals since the manager last reported a start, and only removals of documents that
     * were still uploading.
     */
    private var mRemovedDuringRun = 0
    /**
     * Set only while the upload call runs, so a rejection reported during that call can still name
     * the file.
     */
    private var mSubmitting: File? = null
    /**
     * Task ids rejected during the upload call itself; start consumes them and then makes no
     * document.
     */
    private val mRefusedAtOnce = HashSet<Long>()
    /**
     * The manager is built once, with the file validator and the image pre- and post-processors,
     * and it reports back to this object.
     */
    private val mManager = UploaderManagerBuilder().listener(this).build().apply {
        setValidator(UploadFileValidator())
        addPreProcessor(ImagePreprocessor(activity))
        addPostProcessor(ImagePostprocessor())
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    fun bindContainerView(container: LinearLayout) {
        mContainer = container
        resetView()
    }

    /** Shows a row for each attachment in the bound container. */
    fun resetView() {
        // Views are removed before the map is emptied, so no old row stays on screen.
        mContainer?.removeAllViews()
        mRows.clear()
        mDocuments.forEach { addRow(it) }
    }

    fun saveUploadInstance(bundle: Bundle) = bundle.putParcelableArrayList(KEY_DOCUMENTS, mDocuments)

    /** Attachments saved with the screen come back; those not uploaded then are to be retried. */
    fun restoreUploadInstanceState(bundle: Bundle) {
        bundle.getParcelableArrayList<UploadableDocument>(KEY_DOCUMENTS)?.forEach {
            // A document that was not uploaded when saved is marked as an error, which makes
            // retryFailedUploads start it again.
            if (it.uploadStatus != UploadableDocument.STATUS_UPLOADED) it.uploadStatus = UploadableDocument.STATUS_ERROR
            // Restored documents are appended to those already held.
            mDocuments.add(it)
            addRow(it)
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getListUploadableDocuments(): List<UploadableDocument> = mDocuments

    /**
     * Compares file paths as strings.
     */
    fun isAlreadyUploaded(file: File) = mDocuments.any { it.filePath == file.path }

    fun uploadFile(file: File) {
        val document = start(file) ?: return
        mDocuments.add(document)
        addRow(document)
    }

    /** The document of the upload of [file], or null when the file was refused at once. */
    private fun start(file: File): UploadableDocument? {
        val url = activity.getString(R.string.PREFIX_LMS_URL) + activity.getString(R.string.LMS_UPLOAD_FILE)
        mSubmitting = file
        // A rejection can arrive before upload returns. onTaskRejected then finds no document for
        // the id and falls back on mSubmitting.
        val taskId = mManager.upload(InputDataUploader(file), url, "Bearer " + UserLMS.getInstance(activity).mToken)
        mSubmitting = null
        // remove both tests for the mark and clears it. A file refused at once gives null, and
        // nothing is added.
        if (mRefusedAtOnce.remove(taskId)) return null
        return UploadableDocument(file.name, file.path, taskId).apply { uploadStatus = UploadableDocument.STATUS_UPLOADING }
    }

    /**
     * The filter takes a snapshot, so mDocuments can change inside the loop. Each failed document
     * is dropped and its new upload is put back at the same index, e.g. a failure at index 2 gives
     * a new document at index 2. If the new upload is refused at once, the document is simply
     * gone.
     */
    fun retryFailedUploads() = mDocuments.filter { it.uploadStatus == UploadableDocument.STATUS_ERROR }.forEach { failed ->
        val index = mDocuments.indexOf(failed)
        forget(failed)
        start(File(failed.filePath))?.let {
            mDocuments.add(index, it)
            // All rows are rebuilt, so the new document shows at its place in the list rather than
            // at the end.
            resetView()
        }
    }

    fun isUploading() = mManager.isUploading()

    /**
     * Running uploads are not cancelled. Their later callbacks find no document, and the handlers
     * below return early.
     */
    fun clear() {
        mDocuments.clear()
        resetView()
    }

    fun destroy() = mManager.destroy()

    /**
     * With no container bound, the document gets no row until resetView runs.
     */
    private fun addRow(document: UploadableDocument) {
        val container = mContainer ?: return
        val row = UploadAttachmentViewHolder.newInstance(LayoutInflater.from(activity), document.fileName)
        row.setDocumentIcon(document.filePath, false)
        row.showProgressBar(document.uploadStatus == UploadableDocument.STATUS_UPLOADING)
        row.mIvDeleteIcon.setOnClickListener { remove(document) }
        mRows[document] = row
        container.addView(row.mContainer)
    }

    private fun remove(document: UploadableDocument) {
        // Only an upload still running counts as removed during the run, and only then is its task
        // cancelled.
        if (document.uploadStatus == UploadableDocument.STATUS_UPLOADING) {
            mRemovedDuringRun++
            mManager.cancel(document.taskId)
        }
        forget(document)
        // The listener is told of every removal, whatever the upload status.
        mListener?.onUploadRemovedByUser(document.taskId.toString(), document)
    }

    private fun forget(document: UploadableDocument) {
        mDocuments.remove(document)
        mRows.remove(document)?.let { mContainer?.removeView(it.mContainer) }
    }

    private fun document(taskId: Long) = mDocuments.firstOrNull { it.taskId == taskId }

    override fun onUploadManagerStart() {
        mRemovedDuringRun = 0
        mListener?.onUploadManagerStart()
    }

    /**
     * Waiting is the number of documents still marked uploading. The manager's canceled and
     * rejected counts are not passed on.
     */
    override fun onUploadManagerDone(succeeded: Int, failed: Int, canceled: Int, rejected: Int) {
        val waiting = mDocuments.count { it.uploadStatus == UploadableDocument.STATUS_UPLOADING }
        mListener?.onUploadManagerDone(succeeded, failed, waiting, mRemovedDuringRun)
    }

    override fun onTaskRejected(taskId: Long, validity: Validator.Validity) {
        // The document is either a known one or, for a file refused during the upload call, a
        // temporary one. In that case the task id is marked so that start drops the upload.
        val document = document(taskId) ?: mSubmitting?.let {
            mRefusedAtOnce.add(taskId)
            UploadableDocument(it.name, it.path, taskId)
        } ?: return
        // A temporary document is in neither collection, so forgetting it changes nothing.
        forget(document)
        // The cast assumes the validity comes from the UploadFileValidator set on the manager.
        mListener?.onUploadRejected(taskId.toString(), (validity as UploadFileValidity).cause, document)
    }

    override fun onTaskProgress(taskId: Long, progress: Int) {
        val document = document(taskId) ?: return
        document.uploadProgress = progress
        mRows[document]?.updateProgressBar(progress)
    }

    override fun onTaskSucceeded(taskId: Long, result: UploaderTaskResult) {
        val document = document(taskId) ?: return
        // The guuid is what the message later refers to.
        document.guuid = result.guuid
        document.fileUrl = result.url
        document.uploadStatus = UploadableDocument.STATUS_UPLOADED
        mRows[document]?.showProgressBar(false)
    }

    override fun onTaskFailed(taskId: Long, cause: LoaderTask.TaskFailureCause) {
        val document = document(taskId) ?: return
        document.uploadStatus = UploadableDocument.STATUS_ERROR
        mRows[document]?.showProgressBar(false)
        mListener?.onUploadFailed(taskId.toString(), cause, document)
    }

    /**
     * Reported only while the document is still in the list. remove forgets the document right
     * after cancelling it.
     */
    override fun onTaskCanceled(taskId: Long) {
        val document = document(taskId)
        mListener?.onUploadCanceled(taskId.toString(), document ?: return)
    }

    companion object {
        private const val KEY_DOCUMENTS = "uploadable_documents"
    }
}
