package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.draledex.lib.MyApplication
import com.draledex.module_features_base.observables.BaseObservable

/**
 * Mirrors the "am_I_connected" preference and notifies OnUserConnectionListener subscribers when
 * preferences change.
 */
class FragmentInheritanceHelper : BaseObservable<FragmentInheritanceHelper.OnUserConnectionListener>(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    private lateinit var mSharedPreferences: SharedPreferences
    private var mAmIConnected = false

    /**
     * Initialize the shared preferences
     * @param context    Context
     * @param savedInstanceState Bundle
     */
    fun onCreate(context: Context, savedInstanceState: Bundle?) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // From here on, every change to the default preferences reaches onSharedPreferenceChanged.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // A missing key counts as not connected.
        mAmIConnected = mSharedPreferences.getBoolean("am_I_connected", false)
    }

    /**
     * Set the activity with its new title
     * @param title         String
     * @param savedInstanceState Bundle
     */
    fun onActivityCreated(title: String?, savedInstanceState: Bundle?, activity: AppCompatActivity) {
        // A null or empty title, or an activity without an action bar, leaves the title untouched.
        if (title != null && title.isNotEmpty() && activity.supportActionBar != null) {
            val actionBar = activity.supportActionBar
            actionBar?.title = title
        }
    }

    /**
     * When a shared preference has changed, notify the page / activity
     *
     * @param sharedPreferences SharedPreferences
     * @param key               String
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The key is ignored: any preference change re-reads the flag and notifies every listener,
        // so listeners can get repeated calls with an unchanged state.
        if (mSharedPreferences.getBoolean("am_I_connected", false)) {
            mAmIConnected = true
            for (listener in listeners) {
                listener.onUserConnected()
            }
        } else {
            mAmIConnected = false
            for (listener in listeners) {
                listener.onUserNotConnected()
            }
        }
    }


    /**
     * Send an tracking event to analytics
     *
     * @param pageName String
     */
    fun sendScreenViewAnalytics(pageName: String?, activity: Activity) {
        if (pageName != null) {
            // The application must be MyApplication or this cast throws.
            val mTracker = (activity.application as MyApplication).tracker
            mTracker.setCurrentScreen(activity, pageName, null)
        }
    }

    /**
     * Send an tracking event / interaction to analytics
     *
     * @param category String
     * @param action   String
     * @param label    String
     */
    fun sendEventAnalytics(category: String?, action: String?, label: String?, activity: Activity) {
        val tracker: FirebaseAnalytics = (activity.application as MyApplication).tracker
        val bundle = Bundle()
        // Null arguments are stored as null entries rather than skipped.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        bundle.putString("ACTION", action)

        // All interactions share the VIEW_ITEM event; the custom "ACTION" parameter tells them
        // apart.
        tracker.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    fun sendFeedbackFeatureEventAnalytics(eventCategory: String?, eventAction: String?, eventLabel: String?, activity: Activity) {
        val tracker: FirebaseAnalytics = (activity.application as MyApplication).tracker
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventCategory)
        bundle.putString("ACTION", eventAction)

        // Same parameters as sendEventAnalytics, logged under a custom event name.
        tracker.logEvent("feedback_feature", bundle)
    }

    fun sendFeedbackAbTestingEventAnalytics(eventCategory: String, eventAction: String? = null, activity: Activity) {
        val tracker: FirebaseAnalytics = (activity.application as MyApplication).tracker
        val bundle = Bundle()
        // With no action, the event is logged with an empty bundle.
        if (eventAction != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventAction)
        }

        tracker.logEvent(eventCategory, bundle)
    }


    /**
     * Is the user connected ?
     * @return YES | NO
     */
    val isUserConnected: Boolean
        get() = mAmIConnected

    interface OnUserConnectionListener {
        fun onUserConnected()
        fun onUserNotConnected()
    }
}
