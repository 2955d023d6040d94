/*
 * Defines the reader fragments that show a course document in the web view of
 * ReaderWebContentFragment. UrlReaderFragment picks the address to load and updates mCurrentPage
 * as links are followed. Each reader type below it only adds a factory that puts the document's
 * database id in its arguments. The quiz reader also sets the activity result, and the evaluation
 * reader is a separate bare web view that loads the address from its arguments.
 */
package com.draledex.lib.ui.courseopener.readers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows its document in the web view: the downloaded file when there is one, else its address.
 * Links followed inside stay in the reader, and the page read is kept for the forum.
 */
abstract class UrlReaderFragment : ReaderWebContentFragment() {

    override fun loadContent(pUrl: String) {
        mCurrentPage = if (mDownloadbleDocument.mDownloaded) "file://" + mDownloadbleDocument.mFilePath else pUrl
        mWebView.loadUrl(mCurrentPage)
    }

    override fun configureShouldOverrideURL(view: WebView, url: String): Boolean {
        mCurrentPage = url
        // The address is recorded before anything else. Returning false lets the web view load the
        // link itself, inside the reader.
        return false
    }

    companion object {
        /**
         * Replaces any arguments with a new bundle that holds only the id. Extra arguments must
         * therefore be added after it, as the quiz factory does.
         */
        fun <F : Fragment> F.withDocument(documentDbId: String) = apply {
            arguments = Bundle().apply { putString(ARG_DOCUMENT_ID, documentDbId) }
        }
    }
}

class ReaderPDFFragment : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = ReaderPDFFragment().withDocument(documentDbId)
    }
}

class ReaderOpaleFragment : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = ReaderOpaleFragment().withDocument(documentDbId)
    }
}

class ReaderEPubOnlineFragment : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = ReaderEPubOnlineFragment().withDocument(documentDbId)
    }
}

class ReaderScholarVoxFragment : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = ReaderScholarVoxFragment().withDocument(documentDbId)
    }
}

class ReaderVimeoFragment : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = ReaderVimeoFragment().withDocument(documentDbId)
    }
}

class DefaultReader : UrlReaderFragment() {
    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String) = DefaultReader().withDocument(documentDbId)
    }
}

/**
 * A quiz: the module screen that opened it reads its attempts again when it comes back.
 */
class ReaderQuizFragment : UrlReaderFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on every view creation, so the calling screen gets RESULT_OK with the document id
        // under ID whenever the quiz was shown.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(ID, mDownloadbleDocument.mId))
    }

    companion object {
        @JvmStatic
        fun newInstance(documentDbId: String, resourceVersionId: String?) = ReaderQuizFragment().withDocument(documentDbId).apply {
            // requireArguments succeeds here because withDocument has just set the bundle.
            requireArguments().putString(ReaderWebContentActivity.ARG_RESSOURCE_VERSION_ID, resourceVersionId)
        }
    }
}

/**
 * An evaluation page, from its address.
 */
class ReaderEvaluationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps the links followed inside this view.
            webViewClient = WebViewClient()
            // A missing address loads an empty string.
            loadUrl(requireArguments().getString(ReaderWebContentFragment.ARG_DOCUMENT_URL) ?: "")
        }

    companion object {
        @JvmStatic
        fun newInstance(url: String?) = ReaderEvaluationFragment().apply {
            arguments = Bundle().apply { putString(ReaderWebContentFragment.ARG_DOCUMENT_URL, url) }
        }
    }
}
