package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

/**
 * Dialog variant of the same base: title from getTitle, connection state from the helper,
 * analytics on resume.
 */
abstract class AbstractDialogFragment : DialogFragment() {
    protected lateinit var mFragmentInheritanceHelper: FragmentInheritanceHelper
    protected var mContext: Context? = null

    /**
     * Get the title displayed on the action bar when the fragment is shown
     */
    protected abstract fun getTitle(): String

    /**
     * Action when the user is connected
     */
    protected abstract fun isConnected()

    /**
     * Action when the user is not connected
     */
    protected abstract fun notConnected()

    /**
     * Get all graphical views and manage their action
     */
    abstract fun getAllViews(v: View)

    /**
     * Get the page name for the screen view analytics
     * @return String
     * @see FirebaseAnalytics
     */
    protected abstract fun getPageNameForAnalytics(): String?


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //use applicationContext so we don't keep the reference of the activity
        activity?.let {
            mContext = it.applicationContext
        }

        mFragmentInheritanceHelper = FragmentInheritanceHelper()
        // mContext was filled by onAttach or just above; the !! throws only when both left it
        // null.
        mFragmentInheritanceHelper.onCreate(mContext!!, savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Once the activity has been created set the action bar title
     * @param savedInstanceState Bundle
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val title = getTitle()
        // Throws ClassCastException unless hosted by an AppCompatActivity.
        mFragmentInheritanceHelper.onActivityCreated(title, savedInstanceState, activity as AppCompatActivity)
    }

    /**
     * Each time the user see the screen set the screen analytics
     * @see FirebaseAnalytics
     */
    override fun onResume() {
        super.onResume()
        val pageName = getPageNameForAnalytics()
        // This runs on every resume, so returning to the dialog logs the screen again unless
        // getPageNameForAnalytics returns null.
        mFragmentInheritanceHelper.sendScreenViewAnalytics(pageName, activity as Activity)
    }

    /**
     * Set the context before the onCreate
     * @param context Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // An earlier value is kept; onCreate later replaces it with the activity's application
        // context.
        if (mContext == null) {
            mContext = context.getApplicationContext()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Is the user is connected ?
     * @return YES | NO
     */
    protected open fun isSomeoneConnected(): Boolean {
        // This is the cached flag, updated on preference changes; reading it before onCreate
        // throws.
        return mFragmentInheritanceHelper.isUserConnected
    }

    /**
     * Action to do when the user is connected
     */
    open fun onUserConnected() {
        isConnected()
    }

    /**
     * Action to do when the user is not connected
     */
    open fun onUserNotConnected() {
        notConnected()
    }
}
