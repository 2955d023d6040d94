package com.draledex.module_features_base.utils;

import android.util.Log;

/**
 * App-wide logging under one tag; t() marks traces of the user's path through the app.
 */
public final class MyLogs {
    private static final String TAG = "LMS";

    private MyLogs() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void t(String message) {
        Log.v(TAG, "[trace] " + message);
    }
}
