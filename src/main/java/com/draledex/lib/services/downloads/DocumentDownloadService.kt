/*
 * Bound service that keeps a first-in, first-out queue of document database ids and runs one
 * DocumentDownloadTask at a time, acting as that task's listener. Each request reloads the
 * document from the provider, and save writes every status change back. startNext takes the next
 * queued id only when no task runs. finish, reached from every end-of-task callback, clears the
 * running task and calls startNext, which chains the queue. mQueue and mRunning are not locked,
 * and the task callbacks reach them on the main thread.
 */
package com.draledex.lib.services.downloads

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument

/**
 * Downloads the documents asked for, one at a time in the order asked, writing their status and
 * progress to the provider. A failed download is tried again up to [MAX_ATTEMPTS] times.
 */
class DocumentDownloadService : Service(), DocumentDownloadTask.DocumentDownloadListener {

    /**
     * Local binder: clients cast the IBinder and call the service's methods directly.
     */
    inner class DocumentDownloadServiceBinder : Binder() {
        val service: DocumentDownloadService get() = this@DocumentDownloadService
    }

    private val mBinder = DocumentDownloadServiceBinder()
    private val mResolver by lazy { DownloadableDocumentResolverImpl(DownloadableDocumentBuilder()) }
    private val mQueue = ArrayDeque<String>()
    private var mRunning: DocumentDownloadTask? = null

    override fun onBind(intent: Intent): IBinder = mBinder

    /**
     * Not sticky: if the system kills the service it is not recreated, and the in-memory queue is
     * lost.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    fun resumeDownloadsForDocumentWithIds(ids: ArrayList<String>) {
        for (id in ids) {
            // Skips ids that are already queued or running, so a repeated request does not queue a
            // second download.
            if (id in mQueue || mRunning?.downloadableDocument?.mDbId == id) continue
            val document = mResolver.getDocumentWithDbId(contentResolver, id) ?: continue
            // A new request gets the full number of attempts again.
            document.mAttemptCpt = 0
            mQueue.addLast(id)
            save(document, DownloadableDocument.STATUS_WAITING)
        }
        startNext()
    }

    fun pauseDownloadForDocumentsWithIds(ids: ArrayList<String>) {
        for (id in ids) {
            val running = mRunning
            // The running task is only asked to pause, and its status is saved when
            // downloadProcessPaused arrives; queued ids are saved paused at once, and ids in
            // neither place are ignored.
            if (running != null && running.downloadableDocument.mDbId == id) running.pauseDownload()
            else if (mQueue.remove(id)) mResolver.getDocumentWithDbId(contentResolver, id)?.let { save(it, DownloadableDocument.STATUS_PAUSED) }
        }
    }

    /** Stops the downloads of these documents; they are left not downloaded. */
    fun cancelDownloadForDocumentsWithIds(ids: ArrayList<String>) {
        for (id in ids) {
            val running = mRunning
            if (running != null && running.downloadableDocument.mDbId == id) running.cancelDownload()
            else if (mQueue.remove(id)) mResolver.getDocumentWithDbId(contentResolver, id)?.let { save(it, DownloadableDocument.STATUS_NOT_DOWNLOADED) }
        }
    }

    /** Stops every download; the queued ones are left paused. */
    fun release() {
        // Queued documents are saved paused here, and the running one through its pause callback,
        // which then finds an empty queue.
        for (id in mQueue) mResolver.getDocumentWithDbId(contentResolver, id)?.let { save(it, DownloadableDocument.STATUS_PAUSED) }
        mQueue.clear()
        mRunning?.pauseDownload()
    }

    private fun startNext() {
        if (mRunning != null) return
        val id = mQueue.removeFirstOrNull() ?: return
        // A document missing from the provider is skipped and the next id is tried.
        val document = mResolver.getDocumentWithDbId(contentResolver, id) ?: return startNext()
        if (document.mFilePath.isEmpty())
            // A document without a path gets one from the URL's last segment, such as "course.pdf"
            // for ".../files/course.pdf", or from its id when the URL has no segment.
            document.generateDownloadFilePaths(Uri.parse(document.mDownloadUrl).lastPathSegment ?: document.mId, this)
        save(document, DownloadableDocument.STATUS_DOWNLOADING)
        // JW Player documents get their own task type; all others use the default task.
        mRunning = (if (document is JwPlayerDownloadableDocument) JwpDocumentDownloadTask(document, this, this)
        else DefaultDocumentDownloadTask(document, this)).also { it.startDownload() }
    }

    private fun save(document: DownloadableDocument, status: Int) {
        document.mDownloadStatus = status
        DownloadableDocuments.updateDocument(contentResolver, document)
    }

    private fun finish(document: DownloadableDocument, status: Int) {
        save(document, status)
        mRunning = null
        startNext()
    }

    /**
     * Each progress step writes the whole document to the provider, with its status kept at
     * downloading.
     */
    override fun updateProgress(document: DownloadableDocument) = save(document, DownloadableDocument.STATUS_DOWNLOADING)

    override fun downloadProcessCompleted(document: DownloadableDocument) {
        document.mDownloaded = true
        finish(document, DownloadableDocument.STATUS_DOWNLOADED)
    }

    /**
     * A failed unzip counts as an ERROR_FILE failure and goes through the retry path.
     */
    override fun unzipProcessCompleted(document: DownloadableDocument, result: Boolean) =
        if (result) downloadProcessCompleted(document) else downloadProcessError(document, DefaultDocumentDownloadTask.ERROR_FILE)

    override fun downloadProcessError(document: DownloadableDocument, mError: Int) {
        // With MAX_ATTEMPTS 3, the first and second failures requeue the id at the back as
        // waiting, and the third leaves the document in error. finish saves the count before
        // startNext reloads the document, so the count carries over to the next try.
        document.mAttemptCpt++
        if (document.mAttemptCpt < MAX_ATTEMPTS) mQueue.addLast(document.mDbId)
        finish(document, if (document.mAttemptCpt < MAX_ATTEMPTS) DownloadableDocument.STATUS_WAITING else DownloadableDocument.STATUS_ERROR)
    }

    override fun downloadProcessPaused(document: DownloadableDocument) = finish(document, DownloadableDocument.STATUS_PAUSED)

    override fun downloadProcessCanceled(document: DownloadableDocument) {
        // Resets progress so the saved document shows no partial progress.
        document.mDownloadProgress = 0
        finish(document, DownloadableDocument.STATUS_NOT_DOWNLOADED)
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
