/*
 * Reads a user id from the default shared preferences and sends analytics events through the
 * FirebaseAnalytics instance held by the application object. sendTiming attaches an elapsed time
 * in milliseconds and a network-type string taken from resources. sendEvent attaches an action
 * and, when it is not empty, a label. Both cast the application context to MyApplication, so they
 * work only when that is the app's Application class.
 */
package com.draledex.lib.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.MyApplication;

public class Send_Ga_Timing{

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Returns null when the preference is absent or empty, or when the stored JSON object has no
     * userId member. Otherwise it returns that member as a string. Stored text that is not a JSON
     * object makes the Gson calls throw.
     */
    public static String getUserId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonTest = settings.getString("user_lms_data_v2", "");
        String userId = null;
        if(!jsonTest.equals("")){
            if (new JsonParser().parse(jsonTest).getAsJsonObject().get("userId") != null)
                userId = new JsonParser().parse(jsonTest).getAsJsonObject().get("userId").getAsString();
        }
        return userId;
    }

    public static void sendTiming(Context context, String category, long timingInMs, String label) {
        FirebaseAnalytics mainTracker = ((MyApplication)context.getApplicationContext()).getTracker();

        // get the network type (eg : Wifi, 3G...)
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        String type;
        // getActiveNetworkInfo is null when no network is active. That case, like every type other
        // than Wi-Fi, is reported with the mobile string.
        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI)
            type = context.getResources().getString(R.string.GA_TIMING_NETWORK_TYPE_WIFI);
        else
            type = context.getResources().getString(R.string.GA_TIMING_NETWORK_TYPE_MOBILE);

        Bundle params = new Bundle ();
        // Bundle values are strings here, so a duration of 1532 ms is sent as "1532".
        params.putString("value", String.valueOf(timingInMs));
        params.putString("network_type", type);
        params.putString("label", label);

        mainTracker.logEvent(category, params);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        FirebaseAnalytics mainTracker = ((MyApplication)context.getApplicationContext()).getTracker();
        Bundle params = new Bundle ();
        params.putString("action", action);
        // With an empty label the key is left out of the bundle entirely.
        if (!label.isEmpty()) {
            params.putString("label", label);
        }

        mainTracker.logEvent(category, params);
    }
}
