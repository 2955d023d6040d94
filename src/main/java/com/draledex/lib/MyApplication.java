/*
 * Sets up process-wide services in onCreate: Firebase, then the Paper and RxPaperBook stores.
 * getTracker creates the FirebaseAnalytics instance on first use and is synchronized, so
 * concurrent first calls share one instance.
 */
package com.draledex.lib;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pacoworks.rxpaper2.RxPaperBook;

import io.paperdb.Paper;

/**
 * Starts Firebase, opens the key/value caches and holds the analytics tracker.
 */
public class MyApplication extends Application {

    private FirebaseAnalytics mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Paper.init(this);
        RxPaperBook.init(this);
    }

    public synchronized FirebaseAnalytics getTracker() {
        if (mTracker == null)
            mTracker = FirebaseAnalytics.getInstance(this);
        return mTracker;
    }
}
