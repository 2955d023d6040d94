/*
 * Lists every downloadable document whose status is not 'not downloaded'. A CursorLoader reads
 * them from the content provider, sorted by name. Each load replaces the in-memory list and
 * redraws the RecyclerView. The pause, resume and delete buttons call DocumentDownloadService,
 * which is bound only while the fragment is resumed. Opening a downloaded document goes through
 * CourseOpener.
 */
package com.draledex.lib.ui.download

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
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.CourseOpener
import com.studilib.R

/**
 * The downloads: the documents downloaded, downloading, waiting, paused or failed, with their
 * progress; each may be paused, resumed or deleted, and a downloaded one opened.
 */
class DownloadFragmentContainer : MyAbstractFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Null until the service connects and again after onPause; while it is null, taps on pause,
     * resume or delete reach no service.
     */
    private var mService: DocumentDownloadService? = null
    private val mDocuments = ArrayList<DownloadableDocument>()
    private lateinit var mList: RecyclerView
    private lateinit var mEmpty: View

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast relies on the bound service handing back its DocumentDownloadServiceBinder.
            mService = (service as DocumentDownloadService.DocumentDownloadServiceBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }
    }

    override fun getTitle(): String = getString(R.string.downloads_title)

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_DOWNLOADS)

    /**
     * These hooks do nothing here; the views are found in onCreateView.
     */
    override fun isConnected() {}

    override fun notConnected() {}

    override fun getAllViews(rootView: View) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.downloads_fragment, container, false)
        mEmpty = root.findViewById(R.id.downloads_empty)
        mList = root.findViewById(R.id.downloads_list)
        mList.layoutManager = LinearLayoutManager(requireContext())
        mList.adapter = Adapter()
        // Uses loader id 0. After recreation the existing loader and its last cursor are reused.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        return root
    }

    override fun onResume() {
        super.onResume()
        // BIND_AUTO_CREATE creates the service if it is not running. The binding lasts until
        // onPause.
        requireActivity().bindService(Intent(requireContext(), DocumentDownloadService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onPause() {
        // Unbinding does not call onServiceDisconnected, so mService is cleared here.
        requireActivity().unbindService(mConnection)
        mService = null
        super.onPause()
    }

    /**
     * The not-downloaded status is passed as a string selection argument; rows are ordered by
     * download name.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = CursorLoader(requireContext(), DownloadableDocuments.CONTENT_URI,
        null, DownloadableDocuments.DOWNLOAD_STATUS + " != ?", arrayOf(DownloadableDocument.STATUS_NOT_DOWNLOADED.toString()), DownloadableDocuments.DOWNLOAD_NAME)

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        mDocuments.clear()
        // Rewinds first, because the same cursor can be delivered again after being read.
        data.moveToPosition(-1)
        while (data.moveToNext()) mDocuments.add(DownloadableDocumentBuilder().cursor(data).build())
        mEmpty.visibility = if (mDocuments.isEmpty()) View.VISIBLE else View.GONE
        mList.adapter?.notifyDataSetChanged()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // The cursor can no longer be used. The list is emptied but not redrawn.
        mDocuments.clear()
    }

    private fun open(document: DownloadableDocument) {
        val resource = Resource.getResourceWithDbId(requireContext().contentResolver, document.mRessourceDbId, true)
        CourseOpener(requireActivity(), mService).openDownloadableDocument(resource, "", false, document)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mDocuments.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.downloads_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val document = mDocuments[position]
            val view = holder.itemView
            val status = document.mDownloadStatus
            view.findViewById<TextView>(R.id.download_name).text = document.mName
            // The status indexes the download_states array, so each status must be a valid index.
            // A downloading document also gets its percentage, e.g. the state text followed by "
            // 42 %".
            view.findViewById<TextView>(R.id.download_status).text =
                resources.getStringArray(R.array.download_states)[status] + if (status == DownloadableDocument.STATUS_DOWNLOADING) " ${document.mDownloadProgress} %" else ""
            view.findViewById<ProgressBar>(R.id.download_progress).apply {
                visibility = if (status == DownloadableDocument.STATUS_DOWNLOADING) View.VISIBLE else View.GONE
                progress = document.mDownloadProgress
            }
            // Downloading and waiting count as running, so the button pauses them. Every other
            // status except downloaded shows resume.
            val running = status == DownloadableDocument.STATUS_DOWNLOADING || status == DownloadableDocument.STATUS_WAITING
            view.findViewById<Button>(R.id.download_pause_resume).apply {
                visibility = if (status == DownloadableDocument.STATUS_DOWNLOADED) View.GONE else View.VISIBLE
                setText(if (running) R.string.download_pause else R.string.download_resume)
                setOnClickListener {
                    if (running) mService?.pauseDownloadForDocumentsWithIds(arrayListOf(document.mDbId))
                    else mService?.resumeDownloadsForDocumentWithIds(arrayListOf(document.mDbId))
                }
            }
            // Cancels any download in the service, then deletes the content through the provider.
            // The list changes once the loader delivers new data.
            view.findViewById<View>(R.id.download_delete).setOnClickListener {
                mService?.cancelDownloadForDocumentsWithIds(arrayListOf(document.mDbId))
                DownloadableDocuments.deleteDownloadedContent(requireContext().contentResolver, document)
            }
            // Taps on documents that are not downloaded do nothing.
            view.setOnClickListener { if (status == DownloadableDocument.STATUS_DOWNLOADED) open(document) }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = DownloadFragmentContainer()
    }
}
