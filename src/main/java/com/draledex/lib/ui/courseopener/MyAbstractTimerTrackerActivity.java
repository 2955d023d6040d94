/*
 * A base activity for screens that count session time and report to analytics. onUserInteraction
 * and onResume reset a shared disconnect timer, and onPause reads the elapsed duration, stops the
 * timer and saves it as session time. When the user is connected, onResume also starts and binds
 * TrackerService, and onPause unbinds it. Subclasses supply the screen name that onResume reports
 * to Firebase Analytics.
 */
package com.draledex.lib.ui.courseopener;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draledex.lib.MyApplication;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.utils.MyTimer;

import java.util.List;

public abstract class MyAbstractTimerTrackerActivity extends AppCompatActivity {
    private static final String TAG = "MyAbstractTimerTracker";
    protected UserLMS mUserLMS;
    /**
     * Both callbacks are empty. The binding is made with BIND_AUTO_CREATE, which keeps the service
     * alive while this activity is bound, and not to call into the service.
     */
    private final ServiceConnection mServiceConnectionTracker = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Returning null skips the screen report in sendInfoAnalytics.
     */
    protected abstract String getPageNameForAnalytics();

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch, key or trackball event restarts the disconnect countdown.
        MyTimer.resetDisconnectTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Init user */
        UserLMS.init(getApplicationContext());
        mUserLMS = UserLMS.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyTimer.initDisconnectCallback(getInstance(), false, null, null, null);
        MyTimer.resetDisconnectTimer();
        MyTimer.getDuration();
        supportInvalidateOptionsMenu();
        sendInfoAnalytics(getPageNameForAnalytics());
        if (mUserLMS.isConnected()) {
            // From Android 8 onward, startService from an app in the background throws
            // IllegalStateException, so newer systems go through a foreground check first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                manageServices();
            } else {
                manageServicesOnLatestAndroidOS();
            }
        }
    }

    // Starts the tracker service only while the app process is in the foreground
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void manageServicesOnLatestAndroidOS() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            Log.e(TAG, "Failed to start Tracker service. Cause: getRunningAppProcesses() returned a null list");
            return;
        }
        if (runningAppProcesses.isEmpty()) {
            Log.e(TAG, "Failed to start Tracker service. Cause: getRunningAppProcesses() returned empty list");
            return;
        }
        // The first entry is treated as this app's process. An importance value at or below
        // IMPORTANCE_FOREGROUND means foreground or more important, since smaller values rank
        // higher.
        ActivityManager.RunningAppProcessInfo mainProcessInfo = runningAppProcesses.get(0);
        if (mainProcessInfo != null && mainProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            try {
                manageServices();
            } catch (Exception e) {
                Log.e(TAG, "Failed to start Tracker service. Error -> " + e);
            }
        } else {
            Log.e(TAG, "Failed to start Tracker service.");
        }
    }

    private void manageServices() {
        Intent intentStartTracker = new Intent(getApplicationContext(), TrackerService.class);
        startService(intentStartTracker);
        // The service is both started and bound, so it continues after unbinding until it is
        // stopped.
        bindService(intentStartTracker, mServiceConnectionTracker, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // The duration is read before the timer stops, so the saved session time covers the period
        // up to this pause.
        long diff = MyTimer.getDuration();
        MyTimer.stopDisconnectTimer();
        MyTimer.saveSessionTimer(diff, getApplicationContext());

        try {
            // unbindService throws IllegalArgumentException when nothing is bound, for example
            // when the user was not connected or the foreground check skipped binding, so the
            // exception is swallowed here.
            unbindService(mServiceConnectionTracker);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns this activity for MyTimer.initDisconnectCallback.
     */
    private MyAbstractTimerTrackerActivity getInstance() {
        return this;
    }

    private void sendInfoAnalytics(String pageNameForAnalytics) {
        if (pageNameForAnalytics != null) {
            FirebaseAnalytics mTracker = ((MyApplication) getApplication()).getTracker();
            mTracker.setCurrentScreen(this, pageNameForAnalytics, null);
        }
    }

    /**
     * Logs a "view_item" event in which the label fills the standard item-name parameter, while
     * category and action go under custom keys.
     */
    public void sendEventAnalytics(String category, String action, String label) {
        FirebaseAnalytics mTracker = ((MyApplication) getApplication()).getTracker();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        bundle.putString("ITEM_CATEGORY", category);
        bundle.putString("ACTION", action);
        mTracker.logEvent("view_item", bundle);
    }
}
