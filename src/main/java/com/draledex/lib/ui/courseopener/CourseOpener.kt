/*
 * Opens a course resource's document in the right reader screen, or first asks the user what to do
 * when a downloadable document is not yet stored locally. openDownloadableDocument picks the
 * document. It then either hands it to CourseOpenerUserRequester with a listener, or dispatches on
 * the document's type string to web, video or slide readers. The listeners send the user's choice
 * back into this class: stream choices re-enter openDownloadableDocument with isDownloadDialog
 * set, and download choices save the document and call the download service. JW Player choices
 * first fetch a resource URL through a provider built per choice, and a progress dialog shows
 * until a terminal callback arrives. Opening the web and video readers through openWebDocument and
 * openVideoDocument also records the resource's last-open time and logs an analytics event.
 */
package com.draledex.lib.ui.courseopener

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.draledex.lib.MyApplication
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.readers.ReaderSlidesActivity
import com.draledex.lib.ui.courseopener.readers.ReaderVideoJWActivity
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity
import com.draledex.lib.ui.download.DownloadQueueActivity
import com.draledex.module_communication.jwPlayerDataProvider.data.JwPlayerResourceRepositoryImpl
import com.draledex.module_communication.jwPlayerDataProvider.data.datasource.JwpResourceRemoteDataSource
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwPlayerResourceApi
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwpResourceRemoteDataSourceImpl
import com.draledex.module_communication.jwPlayerDataProvider.domain.VideoUtils
import com.draledex.module_communication.jwPlayerDataProvider.domain.repo.JwPlayerResourceRepository
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProvider
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProviderImpl
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequesterFactory
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.studilib.R

/**
 * The activity starts readers, shows dialogs and reaches the content resolver. The download
 * service is optional: when it is null, a document that is not downloaded but is downloadable
 * makes openDownloadableDocument return without prompting or opening.
 */
class CourseOpener( private val mActivity : Activity,
                    private val mDownloadService: DocumentDownloadService? = null) {

    companion object {
        private const val TAG = "CourseOpener"

        /**
         * Passed with startActivityForResult when the web reader is started from openWebDocument,
         * so the hosting activity can match the result.
         */
        const val REQUEST_CODE = 4242
        /**
         * Extra key under which every reader intent built here carries the forum question id.
         */
        const val ARG_QUESTION_ID = "forum_question_id"
        const val ARG_USR_RESOURCE_ID = "usr_ressource_id"
        const val ARG_USR_RESOURCE_VERSION_ID = "usr_ressource_version_id"
        const val ARG_USR_RESOURCE_OBJECT_ID = "usr_ressource_object_id"

        /**
         * Only these five type strings skip the download prompt; any other type, unknown ones
         * included, counts as downloadable. For example "pdf" gives true and "epub" gives false.
         */
        fun isDocumentDownloadable(doc : DownloadableDocument) : Boolean {
            return when(doc.mType) {
                "quiz", "scorm", "interne", "epub", "vimeo" -> false
                else -> true
            }
        }
    }

    /**
     * Shows the choice dialogs; the answers come back through the listeners into manageUserChoice
     * or manageJwPlayerUserChoice.
     */
    private val mCourseOpenerUserRequester = CourseOpenerUserRequester(mActivity)

    // region FONCTIONNALITE OUVERTURE
    fun openDownloadableDocument(res: Resource, questionId: String, isDownloadDialog : Boolean = false, document : DownloadableDocument? = null) {
        // With no explicit document, the first entry of the resource's list is used. A null or
        // empty list logs an error and returns without opening anything.
        val doc = if(document == null) {
            res.mDocumentsList?.let { documents ->
                if (documents.isEmpty()) {
                    Log.e(TAG, "openDownloadableDocument() : DownloadableDocument must be NOT NULL")
                    return
                }
                res.mDocumentsList[0]
            } ?: run {
                Log.e(TAG, "openDownloadableDocument() : DownloadableDocument must be NOT NULL")
                return
            }
        } else document

        // The prompt is shown only when the document is not downloaded, its type is downloadable
        // and the caller is not coming back from a prompt. isDownloadDialog=true forces the
        // direct-open branch, so a stream choice does not bring the same dialog back.
        when {
            (!doc.mDownloaded && isDocumentDownloadable(doc) && !isDownloadDialog) -> {
                // Without a service no download choice could be carried out, so the call silently
                // does nothing.
                if (mDownloadService == null) {
                    return
                }

                // JW Player documents get a dialog with HD, SD, audio and stream options; other
                // documents get the plain stream, download and pause dialog.
                if (doc is JwPlayerDownloadableDocument)
                    mCourseOpenerUserRequester.request(doc, getUserRequesterJwPlayerListener(doc, res, questionId))
                else
                    mCourseOpenerUserRequester.request(doc, getUserRequesterListener(doc, res, questionId, document != null))
            }
            else -> {
                // Example: a downloaded "pdf" opens the web reader with the resource ids.
                // "jwplayer" still goes through the requester, because its media URL is fetched on
                // demand. Any unlisted type shows a "not available" dialog.
                when (doc.mType) {
                    "video", "vimeo", "interne" -> openVideoDocument(mActivity, res, questionId, doc)
                    "pdf", "epub", "quiz", "opale", "scorm", "corrige", "enonce", "scholarvox" -> openWebDocument(mActivity, questionId, doc, res.mId, res.mVersionId)
                    "jwplayer" -> {
                        // This cast expects every document typed "jwplayer" to be a
                        // JwPlayerDownloadableDocument; any other class throws ClassCastException
                        // here.
                        val jwDoc = doc as JwPlayerDownloadableDocument
                        mCourseOpenerUserRequester.request(jwDoc, getUserRequesterJwPlayerListener(jwDoc, res, questionId))
                    }
                    else -> showDialogNotHandledType(mActivity)
                }
            }
        }
    }

    /**
     * hasMultipleDocs is true only when the original caller passed an explicit document. A stream
     * choice then reopens that document instead of falling back to the list's first entry.
     */
    private fun getUserRequesterListener(doc : DownloadableDocument, res : Resource, questionId: String, hasMultipleDocs : Boolean) =
        object : CourseOpenerUserRequester.Listener {
            override fun onUserChoice(choice: CourseOpenerUserRequester.UserChoice) =
                manageUserChoice(choice, doc, res, questionId, hasMultipleDocs)
        }

    /**
     * A new JW Player provider is built only when the user answers, so it reads the user token
     * current at that moment.
     */
    private fun getUserRequesterJwPlayerListener(doc : JwPlayerDownloadableDocument, res: Resource, questionId: String) =
        object : CourseOpenerUserRequester.JwPlayerListener {
            override fun onUserChoice(choice: CourseOpenerUserRequester.JwPlayerUserChoice) =
                manageJwPlayerUserChoice(choice, doc, res, questionId, getJwPlayerProvider(mActivity.applicationContext))
        }


    /**
     * The reader gets the document's database id, the resource ids and the type, and loads the
     * stored document itself.
     */
    private fun openWebDocument(activity : Activity, questionId: String, doc : DownloadableDocument, resId : String, resVersionId : String) {
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))

        val intent = Intent(activity, ReaderWebContentActivity::class.java)
        intent.putExtra("id",                   doc.mDbId)
        intent.putExtra("ressource_id",         resId)
        intent.putExtra("ressource_version_id", resVersionId)
        intent.putExtra("document_type",        doc.mType)
        intent.putExtra(ARG_QUESTION_ID,        questionId)

        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * The video is the document chosen by the caller; a rich-media resource plays its "video" one.
     */
    private fun openVideoDocument(activity: Activity, res: Resource, questionId: String, chosen: DownloadableDocument) {
        var video           : DownloadableDocument
        var chapterURL      : String?   = null
        var slideURL        : String?   = null

        video = chosen

        // The last-open date and the analytics event use the chosen document, before any "video"
        // entry of the list can replace it below.
        saveLastOpenDateForResource(activity, video.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, video, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))

        // Three or more documents are treated as a slide resource. The loop keeps the last
        // "video", "chapitre" and "diaporama" entries it meets; other types are ignored.
        if (res.mDocumentsList.size >= 3) {
            for (doc: DownloadableDocument in res.mDocumentsList) {
                if ("video" == doc.mType) {
                    video = doc
                } else if ("chapitre" == doc.mType) {
                    chapterURL = doc.mDownloadUrl
                } else if ("diaporama" == doc.mType) {
                    slideURL = doc.mDownloadUrl
                }
            }

            // The slide reader is used only with a network connection and both URLs found;
            // otherwise the selected video plays alone in the video reader.
            if (ConnectivityHelper.isConnectedToNetwork(activity)
                && slideURL != null
                && chapterURL != null) {
                openRichmediaVideo(activity,
                    res.mId,
                    res.mVersionId,
                    video,
                    slideURL,
                    chapterURL,
                    questionId)
            }else {
                openStandaloneVideo(activity, video, questionId)
            }

        } else {
            // With fewer than three documents, an "interne" document or any URL ending in "html"
            // (for example ".../lesson.html") opens in the web reader with type "Default".
            if("interne" == video.mType || video.mDownloadUrl.endsWith("html")){
                val intent = Intent(activity, ReaderWebContentActivity::class.java)
                intent.putExtra("id",                   video.mDbId)
                intent.putExtra("ressource_id",         res.mId)
                intent.putExtra("ressource_version_id", res.mVersionId)
                intent.putExtra("document_type",        "Default")
                intent.putExtra(ARG_QUESTION_ID,        questionId)
                activity.startActivity(intent)
            }else if (video.mType == "vimeo" ){
                val intent = Intent(activity, ReaderWebContentActivity::class.java)
                intent.putExtra("id",                   video.mDbId)
                intent.putExtra("ressource_id",         res.mId)
                intent.putExtra("ressource_version_id", res.mVersionId)
                intent.putExtra("document_type",        "vimeo")
                intent.putExtra(ARG_QUESTION_ID,        questionId)
                activity.startActivity(intent)
            } else{
                openStandaloneVideo(activity, video, questionId)
            }
        }

    }

    /**
     * Unlike the other readers, this one gets the name and URLs directly instead of a database id,
     * plus the video's server id as "ressource_obj_id".
     */
    private fun openRichmediaVideo(activity: Activity,
                                   resId : String,
                                   resVersionId : String,
                                   video : DownloadableDocument,
                                   slideURL : String,
                                   chapterURL : String,
                                   questionId: String) {
        val intent = Intent(activity, ReaderSlidesActivity::class.java)
        intent.putExtra("ressource_id",         resId)
        intent.putExtra("ressource_version_id", resVersionId)
        intent.putExtra("ressource_obj_id",     video.mId)
        intent.putExtra(ARG_QUESTION_ID,        questionId)

        intent.putExtra("DOC_NAME"      , video.mName)
        intent.putExtra("VIDEO_URL"     , video.mDownloadUrl)
        intent.putExtra("SLIDE_URL"     , slideURL)
        intent.putExtra("CHAPTER_URL"   , chapterURL)

        activity.startActivity(intent)
    }

    /**
     * Public so callers can open the video reader directly. jwPlayerData comes from a successful
     * stream lookup and is passed as a one-item parcelable list; when it is null no extra is
     * added.
     */
    fun openStandaloneVideo(activity: Activity,
                            doc: DownloadableDocument,
                            questionId: String,
                            jwPlayerData : JwPlayerDataConfig? = null) {
        val intent = Intent(activity, ReaderVideoJWActivity::class.java)
        intent.putExtra("arg_document_id",  doc.mDbId)
        intent.putExtra(ARG_QUESTION_ID,    questionId)
        jwPlayerData?.let {
            intent.putParcelableArrayListExtra("arg_jwplayer_data_config", arrayListOf(it))
        }

        activity.startActivity(intent)
    }

    private fun openDownloadActivity(activity: Activity) =
        activity.startActivity(Intent(activity, DownloadQueueActivity::class.java))
    // endregion FONCTIONNALITE OUVERTURE

    // region MANAGE_CHOICE
    private fun manageUserChoice ( choice : CourseOpenerUserRequester.UserChoice, doc : DownloadableDocument, res : Resource, questionId: String, hasMultipleDocs : Boolean = false ) {
        when (choice) {
            // Streaming re-enters openDownloadableDocument with isDownloadDialog=true, so the type
            // dispatch runs and the prompt is skipped.
            CourseOpenerUserRequester.UserChoice.PLAY_STREAM_MEDIA      -> {
                if (hasMultipleDocs) {
                    openDownloadableDocument(
                        res = res,
                        questionId = questionId,
                        isDownloadDialog = true,
                        document = doc
                    )
                }else {
                    openDownloadableDocument(
                        res = res,
                        questionId = questionId,
                        isDownloadDialog = true
                    )
                }
            }
            CourseOpenerUserRequester.UserChoice.START_DOWNLOAD             -> {
                // The attempt counter is reset and written to the database before the service is
                // asked to resume this document.
                doc.mAttemptCpt = 0
                DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                mDownloadService!!.resumeDownloadsForDocumentWithIds(arrayListOf(doc.mDbId))
            }
            // Pausing only tells the service; the stored document is not changed here.
            CourseOpenerUserRequester.UserChoice.PAUSE_DOWNLOAD             -> mDownloadService!!.pauseDownloadForDocumentsWithIds(arrayListOf(doc.mDbId))
            CourseOpenerUserRequester.UserChoice.OPEN_DOWNLOAD_MANAGER      -> openDownloadActivity(mActivity)
            else -> throw RuntimeException("CourseOpener - askDownloadDialog(): Unknown dialog choice -> $choice")
        }
    }

    /**
     * Choices that act on a local file or an existing download run directly; the remaining ones
     * first need a resource URL from the provider.
     */
    private fun manageJwPlayerUserChoice (choice : CourseOpenerUserRequester.JwPlayerUserChoice, doc : JwPlayerDownloadableDocument, res: Resource, questionId: String, jwPlayerResourceProvider: JwPlayerResourceProvider) =
        when (choice) {

            // Playing a local JW Player file goes through openVideoDocument with this document as
            // the chosen one.
            CourseOpenerUserRequester.JwPlayerUserChoice.PLAY_LOCAL_MEDIA      -> openVideoDocument(mActivity, res, questionId, doc)
            CourseOpenerUserRequester.JwPlayerUserChoice.RESUME_DOWNLOAD       -> {
                doc.mAttemptCpt = 0
                DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                mDownloadService!!.resumeDownloadsForDocumentWithIds(arrayListOf(doc.mDbId))
            }
            CourseOpenerUserRequester.JwPlayerUserChoice.PAUSE_DOWNLOAD        -> mDownloadService!!.pauseDownloadForDocumentsWithIds(arrayListOf(doc.mDbId))
            CourseOpenerUserRequester.JwPlayerUserChoice.OPEN_DOWNLOAD_MANAGER -> openDownloadActivity(mActivity)
            else -> {
                // Each remaining choice maps to a request keyed by the resource's unique id; for
                // example START_DOWNLOAD_SD builds a video request with SD quality. An unmapped
                // choice throws.
                val jwPlayerResourceRequest = when(choice) {
                    CourseOpenerUserRequester.JwPlayerUserChoice.PLAY_STREAM_MEDIA -> JwPlayerStreamResourceRequest(res.mUniqueId)
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_HD -> JwPlayerVideoResourceRequest(res.mUniqueId, VideoUtils.VideoQualityType.HD)
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_SD -> JwPlayerVideoResourceRequest(res.mUniqueId, VideoUtils.VideoQualityType.SD)
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_AUDIO -> JwPlayerAudioResourceRequest(res.mUniqueId)
                    else -> {
                        throw RuntimeException("CourseOpener - showJwPlayerDialog(): Unknown dialog choice -> $choice")
                    }
                }
                // The listener is registered before the request is sent, so no callback is missed,
                // including the loading one that shows the progress dialog.
                jwPlayerResourceProvider.registerListener(getJwPlayerProviderListener(jwPlayerResourceProvider, doc, questionId))
                jwPlayerResourceProvider.getResourceUrl(jwPlayerResourceRequest)
            }
        }
    // endregion MANAGE_CHOICE

    private fun getJwPlayerProvider(context: Context): JwPlayerResourceProvider {
        // Builds the chain API, remote data source, repository, use case, requester factory,
        // provider. The remote source gets the LMS prefix and endpoint strings and the current
        // user's token, read on each call.
        val urlLmsApi           = context.getString(R.string.LMS_GET_JWPLAYER_RESOURCE)
        val prefixLmsUrlLib     = context.getString(R.string.PREFIX_LMS_URL)
        val microsoftBaseUrl    = "https://wwww.elearning.example"
        // A new network client with a fixed base URL is created each time a provider is built.
        val retrofit            = createNetworkClient(microsoftBaseUrl)
        val api                 = retrofit.create(JwPlayerResourceApi::class.java)
        val token               = UserLMS.getInstance(context).mToken
        val jwPlayerRemoteSource: JwpResourceRemoteDataSource = JwpResourceRemoteDataSourceImpl(api, prefixLmsUrlLib, urlLmsApi, token)
        val jwPlayerResourceRepo: JwPlayerResourceRepository  = JwPlayerResourceRepositoryImpl(jwPlayerRemoteSource)
        val fetchJwPlayerResource = FetchJwPlayerResourceUseCase(jwPlayerResourceRepo)
        return JwPlayerResourceProviderImpl(JwPlayerResourceRequesterFactory(fetchJwPlayerResource, context))

    }
    /**
     * Each request gets its own listener, which owns a progress dialog set up in init. Loading
     * shows the dialog, and success, failure and not-found each dismiss it and destroy the
     * provider.
     */
    private fun getJwPlayerProviderListener(jwPlayerResourceProvider: JwPlayerResourceProvider, doc : JwPlayerDownloadableDocument, questionId : String) =
        object : JwPlayerResourceProvider.Listener {
            val progressDialog = CircleProgressDialog(mActivity, true)

            init {
                initProgressDialog()
            }

            override fun onJwPlayerResourceSuccess(result : JwPlayerResourceResult) {
                // A stream result opens the video reader at once with its config; the document is
                // neither changed nor saved.
                if(result is JwPlayerStreamResourceResult) {
                    openStandaloneVideo(mActivity, doc, questionId, result.mapToConfig())
                } else {
                    when (result) {
                        is JwPlayerVideoResourceResult -> {
                            doc.mJwPlayerVideoHeight = result.videoHeight
                            doc.mJwPlayerMediaType = JwPlayerMediaType.VIDEO
                        }
                        is JwPlayerAudioResourceResult -> {
                            doc.mJwPlayerMediaType = JwPlayerMediaType.AUDIO
                        }
                        is JwPlayerStreamResourceResult -> {
                            doc.mJwPlayerMediaType = JwPlayerMediaType.STREAM
                        }
                        else -> throw RuntimeException("CourseOpener - onJwPlayerResourceSuccess(): Unknown JwPlayerResourceResult class type!")
                    }
                    // Download results fill the document with a reset counter, poster, resource id
                    // and URL, then build a file name and local paths from it. All of this happens
                    // before the database update, so the resume call comes after the stored record
                    // holds the new URL and paths.
                    doc.mAttemptCpt             = 0
                    doc.mJwPlayerPosterUrl      = result.posterUrl
                    doc.mJwPlayerResourceId     = result.resourceId
                    doc.mDownloadUrl            = result.resourceUrl
                    val filename                = JwPlayerDownloadableDocument.buildFileNameFromDocument(doc)
                    doc.generateDownloadFilePaths(filename, mActivity.applicationContext)

                    DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                    mDownloadService!!.resumeDownloadsForDocumentWithIds(arrayListOf(doc.mDbId))
                }
                // Dismissing also destroys the provider, which ends this one-shot request.
                dismissProgressDialog()
            }

            // Any failure shows the generic download-failed message; the detail goes only to the
            // log.
            override fun onJwPlayerResourceFailed(message: String) {
                Log.e(TAG, "onJwPlayerResourceFailed() - ERROR: $message")
                Toast.makeText(mActivity, mActivity.getString(R.string.course_opener_jwplayer_error_download_failed), Toast.LENGTH_LONG).show()
                dismissProgressDialog()
            }

            override fun onJwPlayerResourceLoading() {
                progressDialog.show()
            }

            override fun onJwPlayerResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest) {
                // Only the video case puts the quality into the user message, for example "HD"
                // from the enum name; the other cases show the generic failure text.
                when(jwpResourceRequest) {
                    is JwPlayerVideoResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Video resource ${jwpResourceRequest.videoQuality.name} NOT found!")
                        Toast.makeText(mActivity, String.format(mActivity.getString(R.string.course_opener_jwplayer_error_video_not_found), jwpResourceRequest.videoQuality.name), Toast.LENGTH_LONG).show()
                    }
                    is JwPlayerAudioResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Audio resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(mActivity, mActivity.getString(R.string.course_opener_jwplayer_error_download_failed), Toast.LENGTH_LONG).show()
                    }
                    is JwPlayerStreamResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: HLS resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(mActivity, mActivity.getString(R.string.course_opener_jwplayer_error_download_failed), Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(mActivity, mActivity.getString(R.string.course_opener_jwplayer_error_download_failed), Toast.LENGTH_LONG).show()
                    }
                }
                dismissProgressDialog()
            }

            // Dismissing and cancelling both destroy the provider. Cancelling, by back press or
            // outside touch, also shows a short "download canceled" toast.
            private fun initProgressDialog() {
                progressDialog.setMessage(mActivity.getString(R.string.chargement_en_cours))
                progressDialog.setOnDismissListener {
                    onProgressDialogDismissed()
                }
                progressDialog.setOnCancelListener {
                    Toast.makeText(mActivity, mActivity.getString(R.string.course_opener_jwplayer_message_download_canceled), Toast.LENGTH_SHORT).show()
                    onProgressDialogDismissed()
                }
            }

            // Destroys the provider first, then dismisses only while the activity is not finishing
            // and the dialog is visible. The dismiss fires onProgressDialogDismissed, so destroy
            // runs twice on this path.
            fun dismissProgressDialog() {
                jwPlayerResourceProvider.destroy()
                if(!mActivity.isFinishing && progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }

            fun onProgressDialogDismissed() {
                jwPlayerResourceProvider.destroy()
            }
        }


    // region FIREBASE stuff
    private fun saveLastOpenDateForResource(context : Context, id : String) {
        // Looks up the resource by its database id. If one is found it is stamped with the current
        // epoch milliseconds and written back; if none is found nothing happens.
        val res = Resource.getResourceWithDbId(context.contentResolver, id, true)
        if(res != null) {
            res.mLastOpenDate = System.currentTimeMillis()
            Resource.Resources.updateResourceInDb(context.contentResolver, res)
        }
    }

    private fun sendAnalyticsResourceOpened(activity: Activity, doc : DownloadableDocument, openType : String){
        // The tracker may be null, and then no event is logged. The VIEW_ITEM event carries the
        // document's id and name, a fixed item type and the open-type label passed in.
        val tracker = (activity.application as MyApplication).tracker
        Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID       , doc.mId)
            putString(FirebaseAnalytics.Param.ITEM_NAME     , doc.mName)
            putString("ITEM_TYPE", "DownloadableDocument")
            putString("OPEN_TYPE", openType)
        }.also { bundle ->
            tracker?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }
    }

    /**
     * A cancellable message dialog whose OK button simply cancels it; nothing is opened.
     */
    private fun showDialogNotHandledType(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.not_available)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.cancel() }
            .show()
    }
}
