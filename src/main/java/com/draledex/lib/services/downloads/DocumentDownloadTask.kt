/*
 * Base of the single-document download tasks that DocumentDownloadService drives: subclasses
 * start, pause and cancel the AsyncTask and report to the listener, which the service implements.
 * Progress is published as a percent and the result is an Int? code. downloadStatus, which only
 * subclasses can set, records the task's state: the default task sets it to running, paused,
 * cancelled, completed or error.
 */
package com.draledex.lib.services.downloads

import android.os.AsyncTask
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument

/**
 * The download of one document, run as an AsyncTask; its outcome goes to [documentDownloadListener].
 */
@Suppress("DEPRECATION")
abstract class DocumentDownloadTask : AsyncTask<Void, Int, Int?>() {

    enum class DocumentDownloadTaskStatus {
        DDT_STATUS_PENDING,
        DDT_STATUS_RUNNING,
        DDT_STATUS_PAUSED,
        DDT_STATUS_ALREADY_CANCELLED,
        DDT_STATUS_COMPLETED,
        DDT_STATUS_ERROR
    }

    interface DocumentDownloadListener {
        fun downloadProcessPaused(document: DownloadableDocument)
        fun downloadProcessCanceled(document: DownloadableDocument)
        fun updateProgress(document: DownloadableDocument)
        fun downloadProcessError(document: DownloadableDocument, mError: Int)
        fun unzipProcessCompleted(document: DownloadableDocument, result: Boolean)
        fun downloadProcessCompleted(document: DownloadableDocument)
    }

    abstract val downloadableDocument: DownloadableDocument
    abstract var documentDownloadListener: DocumentDownloadListener?

    var downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_PENDING
        protected set

    abstract fun startDownload()
    abstract fun pauseDownload()
    abstract fun cancelDownload()
}
