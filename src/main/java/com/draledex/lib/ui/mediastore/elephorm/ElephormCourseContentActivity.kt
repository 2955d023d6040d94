/*
 * Shows a course in a WebView. The page address comes from a string resource template, filled with
 * the course id from the launching intent and a tag made of the uppercased app name and the user's
 * id. onCreate reads the extras, binds the views, enables JavaScript and installs MyChromeClient
 * before loading the page. MyChromeClient handles fullscreen content by putting the view the
 * WebView supplies into mTargetView and removing it on hide, writing the activity's mCustomView
 * and mCustomViewCallback fields. onStart makes the container and the WebView visible on every
 * start.
 */
package com.draledex.lib.ui.mediastore.elephorm

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.studilib.R

import java.util.Locale

class ElephormCourseContentActivity : MyAbstractActivity() {

    companion object {
        /**
         * Extras key under which the caller passes the course id.
         */
        const val ID_COURSE = "id_course"
    }

    private lateinit var mWbReader: WebView
    private lateinit var mProgressBar: ProgressBar
    /**
     * Fullscreen state shared with MyChromeClient; mCustomView is non-null only between
     * onShowCustomView and the next onHideCustomView.
     */
    private var mTargetView: FrameLayout? = null
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mAppName: String = ""
    private var mUserId: String = ""
    private var mCourseId: String = ""

    /*******************************************************************
     *******************************************************************
     ****************************** INIT *******************************
     *******************************************************************
     *******************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_detail_elephorm)

        // The !! throws if the activity was started with no extras at all; a missing ID_COURSE key
        // falls back to the default instead.
        mCourseId = intent.extras!!.getString(ID_COURSE, "")
        mAppName = getString(R.string.app_name).uppercase(Locale.getDefault())
        mUserId = UserLMS.getInstance(this).mId.toString()

        mWbReader = findViewById(R.id.reader_training)
        mTargetView = findViewById(R.id.target_view)
        mProgressBar = findViewById(R.id.elephorm_training_progress_bar)

        // The client is installed before loadUrl so that fullscreen requests from the page go
        // through MyChromeClient.
        mWbReader.webChromeClient = MyChromeClient()
        mWbReader.settings.javaScriptEnabled = true
        // Fills the template with two arguments in order: the course id, then the user tag. For
        // example, app name "Lms" and user id 42 give the tag "LMS_42".
        mWbReader.loadUrl(String.format(getString(R.string.LMS_ELEPHORM_READER), mCourseId, "${mAppName}_$mUserId"))
    }

    /*******************************************************************
     *******************************************************************
     ***************************** EVENTS ******************************
     *******************************************************************
     *******************************************************************/

    override fun isConnected() {
    }

    override fun notConnected() {
    }

    override fun userDataUpdated() {
    }

    /*******************************************************************
     *******************************************************************
     ************************** LIFE CYCLE *****************************
     *******************************************************************
     *******************************************************************/

    override fun onStart() {
        super.onStart()

        // Shows the container again even if onHideCustomView had set it to GONE.
        mTargetView?.visibility = View.VISIBLE
        mWbReader.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the slide animations to the transition started by super.onBackPressed, which is
        // why the call comes after it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /*******************************************************************
     *******************************************************************
     *************************** ANALYTICS *****************************
     *******************************************************************
     *******************************************************************/

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }

    /*******************************************************************
     *******************************************************************
     ******************************* INNER *****************************
     *******************************************************************
     *******************************************************************/

    inner class MyChromeClient : WebChromeClient() {
        /**
         * Keeps the callback so that onHideCustomView can tell the WebView when the fullscreen
         * view is gone. bringToFront draws the container above the WebView.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            mCustomViewCallback = callback
            mTargetView?.addView(view)
            mCustomView = view
            mTargetView?.visibility = View.VISIBLE
            mTargetView?.bringToFront()
        }

        override fun onHideCustomView() {
            // Stops a hide with nothing shown, such as a repeated call, from touching the
            // container or calling the callback.
            if (mCustomView == null) return

            mCustomView?.visibility = View.GONE
            mTargetView?.removeView(mCustomView)
            mCustomView = null
            mTargetView?.visibility = View.GONE
            // The WebView is told only after its view has been removed and the container hidden.
            // The callback field is kept and not cleared.
            mCustomViewCallback?.onCustomViewHidden()
        }
    }
}
