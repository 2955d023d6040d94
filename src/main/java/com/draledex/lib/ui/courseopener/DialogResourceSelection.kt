/*
 * Shows the downloadable documents of one resource as a list of tappable rows inside a dialog,
 * each row with a type icon, a coloured download-state label, progress text and a delete button.
 * onCreate reads the resource id and optional question id from the arguments, onCreateView loads
 * that resource and starts loader 1, and onLoadFinished turns each cursor row into a
 * DownloadableDocument and fills a row view. The fragment binds to DocumentDownloadService from
 * onResume to onPause, and a row tap passes whatever service reference is held at that moment to
 * CourseOpener. When the loader delivers again, the existing rows are rewritten in place instead
 * of being inflated anew.
 */
package com.draledex.lib.ui.courseopener

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.studilib.R

/**
 * Acts as its own loader callback, so loader results arrive on this fragment and depend on
 * mResource and mContext being set first.
 */
class DialogResourceSelection : DialogFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private lateinit var mTvTitle: TextView
    private lateinit var mResource: Resource

    private lateinit var mParent: LinearLayout
    private var mContext: Context? = null
    private lateinit var mResourceID: String
    private lateinit var mQuestionId: String
    private var mIsBound = false

    private var mDownloadService: DocumentDownloadService? = null

    /**
     * Casts the binder to DocumentDownloadServiceBinder, so any other binder type would throw
     * ClassCastException; mDownloadService stays null until this callback runs and is cleared
     * again on disconnect.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mDownloadService = (service as DocumentDownloadService.DocumentDownloadServiceBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mDownloadService = null
        }
    }

    /**
     * Binds only while an activity is attached; BIND_AUTO_CREATE lets the service be created by
     * the bind, and mIsBound records the call so doUnbindService knows to unbind.
     */
    private fun doBindService() {
        if (activity != null) {
            requireActivity().bindService(Intent(activity, DocumentDownloadService::class.java), mConnection, Context.BIND_AUTO_CREATE)
            mIsBound = true
        }
    }

    /**
     * Unbinds only when a bind was recorded and an activity is still attached; otherwise mIsBound
     * stays true.
     */
    private fun doUnbindService() {
        if (mIsBound) {
            if (activity != null) {
                requireActivity().unbindService(mConnection)
                mIsBound = false
            }
        }
    }

    /**
     * ARG_RESOURCE_ID is required and the double-bang throws if it is absent; when arguments are
     * null, mResourceID stays uninitialized and the first access in onCreateView fails, so
     * instances should come from newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            mResourceID = requireArguments().getString(ARG_RESOURCE_ID)!!
            mQuestionId = requireArguments().getString(ARG_QUESTION_ID, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialog_resource_selection, container, false)
        mTvTitle = view.findViewById(R.id.tv_resource_title)

        mParent = view.findViewById(R.id.dialog_content_resource)

        // Loaded synchronously before the loader starts because onCreateLoader reads
        // mResource.mDbId; the flag true asks for the resource with its child data.
        mResource = Resource.getResourceByIdWithChild(inflater.context.contentResolver, mResourceID, true)

        // Loader id 1 must match the branch in onLoadFinished, which ignores any other id.
        LoaderManager.getInstance(this).initLoader(1, null, this)

        return view
    }

    /**
     * Kept so onCreateLoader and the status helpers can resolve strings and colours.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Queries the documents linked to the resource's database id, not to mResourceID.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return DownloadableDocument.DownloadableDocuments.getCursorLoaderFromRessourceDbId(mContext, mResource.mDbId)
    }

    /**
     * An empty or null cursor leaves the title and the rows untouched.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        when (loader.id) {
            1 -> {
                if (cursor != null && cursor.count != 0) {
                    // Skipped documents have no row in mParent, so the child index is shifted by this count
                    var cptNotRenderedDocument = 0

                    mTvTitle.text = mResource.mTitle
                    // Children already in mParent mean an earlier delivery built the rows, so this
                    // pass updates them instead of adding new ones.
                    val alreadyInitialized = if (mParent.childCount == 0) false else true

                    // One builder is reused for every cursor row; each build reads the row the
                    // cursor points at.
                    val builder = DownloadableDocumentBuilder() as DownloadableDocument.Builder

                    if (cursor.moveToFirst()) {
                        // Without an activity no row can be inflated or coloured, so the whole
                        // delivery is dropped.
                        if (activity == null) return
                        do {
                            val doc = builder.cursor(cursor).build() as DownloadableDocument?

                            if (doc == null || doc.mType == "chapitre" || doc.mType == "diaporama") {
                                // Null results and the "chapitre" and "diaporama" types get no
                                // row, and the counter keeps the later rows aligned with their
                                // child index.
                                cptNotRenderedDocument += 1
                                continue
                            }

                            val view: View

                            if (!alreadyInitialized) {
                                view = requireActivity().layoutInflater.inflate(R.layout.item_dialog_resource_selection, mParent, false)
                            } else {
                                // Example: cursor positions 0 to 3 with position 1 skipped put the
                                // document at position 2 into child 2 - 1 = 1.
                                view = mParent.getChildAt(cursor.position - cptNotRenderedDocument)
                            }

                            view.findViewById<TextView>(R.id.tv_resource_type).text = doc.mName

                            view.findViewById<TextView>(R.id.tv_resource_type)
                                    .setTextColor(ContextCompat.getColor(requireActivity().applicationContext, R.color.black))

                            view.findViewById<View>(R.id.iv_type_doc).visibility = View.VISIBLE

                            val typeDoc = view.findViewById<ImageView>(R.id.iv_type_doc)
                            setDocTypeIcon(doc, typeDoc)

                            val progress = view.findViewById<TextView>(R.id.tv_resource_download_status)
                            val mProgress = view.findViewById<View>(R.id.progressBar)
                            val mIvDelete = view.findViewById<View>(R.id.iv_resource_delete)
                            val mTvProgress = view.findViewById<TextView>(R.id.tv_progress)

                            setDownloadStatusTextViewContent(doc, progress,
                                    mProgress, mIvDelete, mTvProgress)

                            // Incompatible types only show an alert; others are opened through
                            // CourseOpener with the resource, the question id and the service
                            // reference read at click time, which is null if the service is not
                            // connected yet.
                            view.setOnClickListener {
                                if (isIncompatibleDocType(doc.mType)) {
                                    showDialogNotHandledType(requireActivity())
                                    return@setOnClickListener
                                }

                                val opener = CourseOpener(requireActivity(), mDownloadService)
                                opener.openDownloadableDocument(mResource, mQuestionId, false, doc)
                            }
                            // Rows are added only on the first pass; reused rows are already
                            // children of mParent.
                            if (!alreadyInitialized) {
                                mParent.addView(view)
                            }
                        } while (cursor.moveToNext())
                    }
                }
            }
        }
    }

    /**
     * Nothing is cleared here, so existing rows stay in mParent after a reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * The incompatible-type check runs first, so those types always get the alert icon even if a
     * later case could match; unknown types fall back to the default icon.
     */
    private fun setDocTypeIcon(doc: DownloadableDocument, imageView: ImageView) {

        if (isIncompatibleDocType(doc.mType)) {
            imageView.setImageResource(R.drawable.ic_menu_alert)
            return
        }

        when (doc.mType) {
            "pdf" -> imageView.setImageResource(R.drawable.ic_pdf_type)
            "vimeo" -> imageView.setImageResource(R.drawable.ic_video_type)
            "video" -> imageView.setImageResource(R.drawable.ic_video_type)
            "externe" -> imageView.setImageResource(R.drawable.ic_web_type)
            "interne" -> imageView.setImageResource(R.drawable.ic_web_type)
            "scorm" -> imageView.setImageResource(R.drawable.ic_default_type)
            "jwplayer" -> imageView.setImageResource(R.drawable.ic_video_type)
            "quiz" -> imageView.setImageResource(R.drawable.ic_quizz_type)
            "corrige" -> imageView.setImageResource(R.drawable.ic_pdf_type)
            "qcm_eval" -> imageView.setImageResource(R.drawable.ic_quizz_type)
            "enonce" -> imageView.setImageResource(R.drawable.ic_pdf_type)
            else -> imageView.setImageResource(R.drawable.ic_default_type)
        }
    }

    /**
     * Maps mDownloadStatus to label text, colour and control visibility: 0 shows the delete
     * button, 2 shows the progress bar and percentage, 4 and 5 show only the percentage, 6 shows
     * an error, and any other value hides the label.
     */
    private fun setDownloadStatusTextViewContent(doc: DownloadableDocument, mTvDownloadState: TextView,
                                                 mProgress: View, mIvDelete: View, mTvProgress: TextView) {
        // Incompatible types are marked unavailable whatever their download status.
        if (isIncompatibleDocType(doc.mType)) {
            setDownloadStatus(this.getString(R.string.not_available), View.VISIBLE,
                    R.color.red, mTvDownloadState)

            mProgress.visibility = View.INVISIBLE
            mTvProgress.visibility = View.INVISIBLE
            mIvDelete.visibility = View.GONE
            return
        }

        when (doc.mDownloadStatus) {
            0 -> {
                setDownloadStatus(mContext!!.getString(R.string.downloaded), View.VISIBLE,
                        R.color.download_state_downloaded, mTvDownloadState)

                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.VISIBLE

                // Deletes the downloaded content through the content resolver; on a reused row
                // this replaces the previous listener.
                mIvDelete.setOnClickListener {
                    DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(requireActivity().contentResolver, doc)
                }
            }
            2 -> {
                setDownloadStatus(mContext!!.getString(R.string.download_on_going), View.VISIBLE,
                        R.color.download_state_downloading, mTvDownloadState)
                setProgress(doc, mTvProgress)
                mProgress.visibility = View.VISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            1 -> {
                // Not-downloaded documents get one of two labels depending on whether CourseOpener
                // considers them downloadable.
                if (!CourseOpener.isDocumentDownloadable(doc))
                    setDownloadStatus(mContext!!.getString(R.string.available_online), View.VISIBLE,
                            R.color.black, mTvDownloadState)
                else
                    setDownloadStatus(mContext!!.getString(R.string.non_telecharge_consultable_en_ligne), View.VISIBLE,
                            R.color.black, mTvDownloadState)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
            3 -> {
                setDownloadStatus(mContext!!.getString(R.string.update_available), View.VISIBLE,
                        R.color.download_state_update_available, mTvDownloadState)
                // An outdated copy can still be deleted like a finished download.
                mIvDelete.visibility = View.VISIBLE
                mIvDelete.setOnClickListener {
                    DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(requireActivity().contentResolver, doc)
                }
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
            }
            4 -> {
                setDownloadStatus(mContext!!.getString(R.string.waiting), View.VISIBLE,
                        R.color.download_state_downloading, mTvDownloadState)
                setProgress(doc, mTvProgress)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            5 -> {
                setDownloadStatus(mContext!!.getString(R.string.in_pause), View.VISIBLE,
                        R.color.download_state_downloading, mTvDownloadState)
                setProgress(doc, mTvProgress)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            6 -> {
                setDownloadStatus(mContext!!.getString(R.string.error_try_later), View.VISIBLE,
                        R.color.download_state_error, mTvDownloadState)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
            else -> {
                // An empty label is hidden; the colour is still set for later reuse of the row.
                setDownloadStatus("", View.INVISIBLE,
                        R.color.download_state_not_downloaded, mTvDownloadState)
                mTvProgress.visibility = View.INVISIBLE
                mProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
        }
    }

    /**
     * Only these four type strings count as incompatible; matching is exact and case-sensitive.
     */
    private fun isIncompatibleDocType(type: String): Boolean {
        return when (type) {
            "onlineformapro" -> true
            "msoffice" -> true
            "wearelearning" -> true
            "zip" -> true
            else -> false
        }
    }

    /**
     * Needs mContext set, so it only works while the fragment is attached.
     */
    private fun setDownloadStatus(text: String, visibility: Int, colorId: Int, mDownloadStatus: TextView) {
        mDownloadStatus.visibility = visibility
        mDownloadStatus.text = text
        mDownloadStatus.setTextColor(ContextCompat.getColor(mContext!!, colorId))
    }

    private fun setProgress(document: DownloadableDocument, mTvProgress: TextView) {
        // A progress of 42 is shown as "42%"; the value is printed as stored, without clamping.
        mTvProgress.text = document.mDownloadProgress.toString() + "%"
    }

    /**
     * The dialog can be dismissed by back press or by the OK button, which cancels it.
     */
    private fun showDialogNotHandledType(context: Context) {

        AlertDialog.Builder(context).apply {
            setMessage(R.string.not_available)
            setCancelable(true)
            setPositiveButton(R.string.ok) { dialog, which -> dialog.cancel() }
            show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The service is bound only while the fragment is resumed, so rows tapped during that time
        // can use it.
        doBindService()
    }

    override fun onPause() {
        super.onPause()
        // Unbinding on pause pairs with the bind in onResume so binds do not pile up across resume
        // cycles.
        doUnbindService()
    }

    companion object {
        const val TAG = "FRAG_DIALOG_RES_SELECTION"
        internal var ARG_RESOURCE_ID = "ARG_RESOURCE_ID"
        internal var ARG_QUESTION_ID = "ARG_QUESTION_ID"

        /**
         * The empty default for questionId matches the fallback used when onCreate reads
         * ARG_QUESTION_ID.
         */
        fun newInstance(resId: String, questionId: String = ""): DialogResourceSelection {
            val fragment = DialogResourceSelection()
            val args = Bundle()
            args.putString(ARG_RESOURCE_ID, resId)
            args.putString(ARG_QUESTION_ID, questionId)
            fragment.arguments = args
            return fragment
        }

    }
}
