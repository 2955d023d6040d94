package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base for bottom sheets: a helper reads the connection flag, sets the action bar title and logs a
 * screen view on each resume.
 */
abstract class AbstractBottomSheetDialogFragment : BottomSheetDialogFragment() {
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
            // The activity's application context replaces any context from onAttach, so no
            // Activity reference is held.
            mContext = it.applicationContext
        }

        mFragmentInheritanceHelper = FragmentInheritanceHelper()
        // mContext must be non-null by now; this throws only if neither onAttach nor the activity
        // supplied one.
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
        // The host activity must be an AppCompatActivity or this cast throws; a null or empty
        // title leaves the bar unchanged.
        mFragmentInheritanceHelper.onActivityCreated(title, savedInstanceState, activity as AppCompatActivity)
    }

    /**
     * Each time the user see the screen set the screen analytics
     * @see FirebaseAnalytics
     */
    override fun onResume() {
        super.onResume()
        val pageName = getPageNameForAnalytics()
        // A screen view is logged on every resume, not once; a null page name logs nothing.
        mFragmentInheritanceHelper.sendScreenViewAnalytics(pageName, activity as Activity)
    }

    /**
     * Set the context before the onCreate
     * @param context Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This is only a fallback; onCreate overwrites it when an activity is available.
        if (mContext == null) {
            mContext = context.applicationContext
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
        // The helper is lateinit, so this throws if called before onCreate.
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
