/*
 * Base activity that ties an inactivity-disconnect timer, screen analytics and a stats tracker
 * service to the activity's visible lifetime. Each onResume re-arms the MyTimer disconnect timer,
 * reports the subclass's page name to the application's tracker and, when the UserLMS singleton
 * says a user is connected, starts and binds TrackerService. Each onPause reads the timer
 * duration, stops the disconnect timer, saves the session time and unbinds the service. onResume
 * reads mUserLMS, which is set in onCreate, so subclasses must call super.onCreate.
 */
package com.draledex.lib.abstracts;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.draledex.lib.MyApplication;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.utils.MyTimer;

import java.util.List;

public abstract class MyAbstractForumActivity extends AppCompatActivity {


    /**
     * Fetched in onCreate from the application context; onResume uses it to decide whether the
     * tracker service is started at all.
     */
    protected UserLMS mUserLMS;

    private final static String TAG = "MyAbstractForumActivity";
    /**
     * The callbacks do nothing; the instance is kept so that onPause can pass the same connection
     * object to unbindService that manageServices passed to bindService.
     */
    private final ServiceConnection mServiceConnectionTracker = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    public boolean mIsWarnedAboutConnectivityDialog = false;



    //---------------------
    // Lifecycle overrides
    //---------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLMS = UserLMS.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handle whether the connected user will be disconnected from his account because of inactivity on app
        MyTimer.initDisconnectCallback(this, false, null, null, null);
        // The timer is initialised for this activity first and only then reset, so each resume
        // starts a fresh inactivity countdown.
        MyTimer.resetDisconnectTimer();
        // Manage timer
        MyTimer.getDuration();

        // A null page name from the subclass makes sendInfoAnalytics report nothing.
        this.sendInfoAnalytics(getPageNameForAnalytics());


        // Start the tracker service for stats
        if(mUserLMS.isConnected()) {
            // Below Android O the service is started directly; from O on, starting a background
            // service while the app is not in the foreground throws, so the process importance is
            // checked first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                manageServices();
            } else {
                manageServicesOnLatestAndroidOS();
            }
        }
    }


    /**
     * Returns without starting anything, and logs, when the process list is null or empty or its
     * first entry is less important than IMPORTANCE_FOREGROUND.
     */
    private void manageServicesOnLatestAndroidOS() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null) {
            Log.e(TAG, "Failed to start Tracker service. " +
                    "Cause: getRunningAppProcesses() returned a null list");
            return;
        } else if (procInfos.isEmpty()) {
            Log.e(TAG, "Failed to start Tracker service. " +
                    "Cause: getRunningAppProcesses() returned empty list");
            return;
        }
        ActivityManager.RunningAppProcessInfo firstProc = procInfos.get(0);
        // Lower importance values mean more important: a first entry at IMPORTANCE_FOREGROUND
        // (100) passes, while 125 or higher is logged and skipped.
        if (firstProc != null && firstProc.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            // Guards the start and bind in case startService still throws, for example if the app
            // left the foreground after the check.
            try {
                manageServices();
            } catch (Exception e) {
                Log.e(TAG, "Failed to start Tracker service. Error -> " + e);
            }
        } else {
            Log.e(TAG, "Failed to start Tracker service.");
        }
    }

    /**
     * The service is started as well as bound, so it is not tied only to this binding; it is bound
     * again on every resume and unbound on every pause.
     */
    private void manageServices() {
        final Intent serviceTracker = new Intent(getApplicationContext(), TrackerService.class);
        startService(serviceTracker);
        bindService(serviceTracker, mServiceConnectionTracker, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // End timer and save it
        long duration = MyTimer.getDuration();
        // The duration is read before the disconnect timer is stopped and is then handed to
        // saveSessionTimer.
        MyTimer.stopDisconnectTimer();
        MyTimer.saveSessionTimer(duration, getApplicationContext());

        // unbindService throws when nothing is bound, as when no user was connected on resume or
        // the foreground check skipped binding; that exception is swallowed.
        try {
            unbindService(mServiceConnectionTracker);
        } catch (Exception ignored) {

        }
    }


    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Any touch or key event restarts the inactivity countdown, so only a period without
        // interaction reaches the disconnect.
        MyTimer.resetDisconnectTimer();
    }


    //---------------------
    // Helper methods
    //---------------------

    private void sendInfoAnalytics(String pageName) {
        // The application object is cast to MyApplication to reach its tracker, so the app must
        // run with that Application class.
        if (pageName != null) {
            ((MyApplication) this.getApplication()).getTracker().setCurrentScreen(this, pageName, null);
        }
    }

    //---------------------
    // Abstract methods
    //---------------------

    protected abstract String getPageNameForAnalytics();
}
