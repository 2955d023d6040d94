/*
 * Downloads a JwPlayer document by running an inner DefaultDocumentDownloadTask with itself as
 * that task's listener, and forwards the inner callbacks to the outer listener. On the first inner
 * error it fetches a fresh direct link through a JwPlayer direct-link provider, stores it on the
 * document and restarts. A later error, or one after the inner task was cancelled, is passed on.
 * Every terminal path destroys the provider and calls terminate(), which cancels this task itself.
 */
package com.draledex.lib.services.downloads

import android.content.Context
import android.util.Log

import com.draledex.R
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.module_communication.jwPlayerDataProvider.data.JwPlayerDirectLinkRepositoryImpl
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwPlayerResourceApi
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwpDirectLinkRemoteDataSourceImpl
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProvider
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProviderImpl
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester.JwPlayerDirectLinkRequesterFactory
import com.draledex.module_network.createNetworkClient

/**
 * @constructor Downloadable Document
 * @param downloadableDocument - Document for download
 * @param documentDownloadListener - listener for document download process callbacks (from DownloadTask)
 */
class JwpDocumentDownloadTask(
	override val downloadableDocument: JwPlayerDownloadableDocument,
	override var documentDownloadListener: DocumentDownloadTask.DocumentDownloadListener?,

	private val context: Context,
) : DocumentDownloadTask(), JwPlayerDirectLinkProvider.Listener,
	DocumentDownloadTask.DocumentDownloadListener {

	// Cache
	private var mDownloadTask: DefaultDocumentDownloadTask? = null

	/**
	 * True once the download has been restarted with a freshly fetched direct link.
	 */
	private var mUrlRefreshed = false

	/**
	 * Replaced on each link fetch and destroyed once a link result or terminal inner event
	 * arrives.
	 */
	private var mJwPlayerResourceProvider: JwPlayerDirectLinkProvider? = null

	/**
	 * Detaches the listener of any previous inner task before cancelling it, so that task's cancel
	 * callback does not reach this one.
	 */
	override fun startDownload() {
		/// Cancel old DownloadTask
		mDownloadTask?.let { downloadTask ->
            downloadTask.documentDownloadListener = null
            downloadTask.cancelDownload()
        }

		// Run DownloadTask
		if (downloadableDocument.mDownloaded) {
			Log.e("JwpDocumentDownloadTask", "startDownload() - Operation ABORTED. Cause: Already downloaded!")

			// Returns without any listener callback, so callers get no notification for an already
			// downloaded document.
			return
		}

		/// Create & start new DownloadTask
		mDownloadTask = DefaultDocumentDownloadTask(downloadableDocument, this)
        // Because this task is the inner task's listener, its events arrive in the callbacks
        // below.
        mDownloadTask!!.startDownload()
	}

	override fun pauseDownload() {
        /// Pause current DownloadTask
        mDownloadTask?.pauseDownload()

        terminate()
    }

	override fun cancelDownload() {
	    // Cancel current DownloadTask
        mDownloadTask?.cancelDownload()

        terminate()
    }

    /**
     * Does no background work itself and always returns -1; the transfer runs in the inner task.
     */
    override fun doInBackground(vararg params: Void?): Int? {
        return -1
    }

	/**
	 * Replaces the provider, registers this task for its callbacks and requests a link built from
	 * the document's media type. The answer arrives in onJwPlayerDirectLinkSuccess or
	 * onJwPlayerDirectLinkFailed.
	 */
	private fun fetchAndUpdateUrl() {
		mJwPlayerResourceProvider = getJwPlayerProvider(context)
		mJwPlayerResourceProvider!!.registerListener(this)
		mJwPlayerResourceProvider!!.getResourceUrl(JwPlayerDirectLinkRequestFactory().get(downloadableDocument))
	}

	/**
	 * Builds a fresh chain on each call: a remote data source from string resources, the network
	 * service and the user's token, wrapped by a repository, a use case and a requester factory,
	 * inside a new provider.
	 */
	private fun getJwPlayerProvider(context: Context): JwPlayerDirectLinkProvider {
		val lmsHostNetwork = context.getString(R.string.PREFIX_LMS_URL)
		val downloadLink = context.getString(R.string.LMS_POST_JWPLAYER_DOWNLOAD_LINK)
		val hlsLink = context.getString(R.string.LMS_POST_JWPLAYER_HLS_LINK)
		val service = createNetworkClient("https://www.lms-portal.example").create(JwPlayerResourceApi::class.java)
		// The token is read when the link is fetched, not when the task is created.
		val token = UserLMS.getInstance(context).mToken

		val factory = JwPlayerDirectLinkRequesterFactory(FetchJwPlayerDirectLinkUseCase(
			JwPlayerDirectLinkRepositoryImpl(
				JwpDirectLinkRemoteDataSourceImpl(
					service,
					lmsHostNetwork,
					downloadLink,
					hlsLink,
					token
				)
			)
		))

		return JwPlayerDirectLinkProviderImpl(factory)
	}

	/// ===============================================================================================
	/// JwpDirectLinkAPI Callbacks
	/// ===============================================================================================

    override fun onJwPlayerDirectLinkLoading() {
    }

    override fun onJwPlayerDirectLinkSuccess(url: String) {
        downloadableDocument.mDownloadUrl = url

		// Generate download file paths
		val filePath = JwPlayerDownloadableDocument.buildFileNameFromDocument(downloadableDocument)
		// Paths are regenerated after the URL changes, so the restarted inner task writes to paths
		// derived from the refreshed document.
		downloadableDocument.generateDownloadFilePaths(filePath, context)

		mJwPlayerResourceProvider?.destroy()

		// A task cancelled while the link was loading keeps the new URL and paths but does not
		// restart.
		if (isCancelled) {
			Log.e(
				"JwpDocumentDownloadTask",
				"onJwPlayerDirectLinkSuccess() - startDownload ABORTED! " +
						"Cause: Task's flag isCancelled == TRUE",
			)

			return
		}

		// Set before restarting, so a further error from the new inner task is reported instead of
		// triggering another fetch.
		mUrlRefreshed = true
		// startDownload cancels the failed inner task, with its listener cleared, before building
		// a new one.
		startDownload()
	}

	override fun onJwPlayerDirectLinkFailed(message: String) {
		Log.e(
			"JwpDocumentDownloadTask",
			"onJwPlayerDirectLinkFailed() - Error: $message",
		)

		mJwPlayerResourceProvider?.destroy()

		terminate()

		// The task is cancelled before the listener hears of the failure, reported with error code
		// 3.
		documentDownloadListener?.downloadProcessError(downloadableDocument, 3)
	}

	/// ===============================================================================================
	/// DownloadTask Callbacks
	/// ===============================================================================================

	override fun downloadProcessPaused(document: DownloadableDocument) {
		mJwPlayerResourceProvider?.destroy()

		terminate()

		documentDownloadListener?.downloadProcessPaused(document)
	}

	override fun downloadProcessCanceled(document: DownloadableDocument) {
		mJwPlayerResourceProvider?.destroy()

		terminate()

		documentDownloadListener?.downloadProcessCanceled(document)
	}

	/**
	 * Progress is forwarded without destroying the provider or cancelling this task.
	 */
	override fun updateProgress(document: DownloadableDocument) {
		documentDownloadListener?.updateProgress(document)
	}

	override fun downloadProcessError(document: DownloadableDocument, mError: Int) {
		// Unless the task was cancelled or already runs on a fresh link, retry with a freshly fetched direct link
		if (mDownloadTask!!.downloadStatus != DocumentDownloadTask.DocumentDownloadTaskStatus.DDT_STATUS_ALREADY_CANCELLED && !mUrlRefreshed) {
			fetchAndUpdateUrl()
		} else {
			// A cancelled inner task, or one started with a fresh link, is not retried; the error goes to the listener.
			mJwPlayerResourceProvider?.destroy()

			terminate()

			documentDownloadListener?.downloadProcessError(document, mError)
		}
	}

	override fun unzipProcessCompleted(document: DownloadableDocument, result: Boolean) {
		mJwPlayerResourceProvider?.destroy()

		terminate()

		documentDownloadListener?.unzipProcessCompleted(document, result)
	}

	override fun downloadProcessCompleted(document: DownloadableDocument) {
		mJwPlayerResourceProvider?.destroy()

		terminate()

		documentDownloadListener?.downloadProcessCompleted(document)
	}

	// --------------------------------------------------------------------------------------------------
	// Utils
	// --------------------------------------------------------------------------------------------------

	private fun terminate() {
		// Calls cancel(true) only when this task is not yet cancelled; isCancelled is what
		// onJwPlayerDirectLinkSuccess checks before restarting.
		if (!isCancelled) cancel(true)
	}
}
