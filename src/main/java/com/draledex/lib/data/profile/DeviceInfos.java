/*
 * Builds the description of the device that is sent to the server, as a JSON text. The
 * installation id is a random UUID, created once and kept in the default shared preferences. The
 * push token is read from the same preferences.
 */
package com.draledex.lib.data.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.draledex.school.BuildConfig;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * What the server knows of this device: a stable id of the installation, the push token and the
 * system.
 */
public final class DeviceInfos {
    private static final String PREF_UNIQUE_ID = "device_unique_id";
    private static final String PREF_DEVICE_TOKEN = "arg_device_token";

    private DeviceInfos() {
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different UUID. apply
     * writes to disk in the background, but it updates the in-memory preferences at once, so later
     * calls in this process read the saved id.
     */
    public static synchronized String getUniqueID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String id = prefs.getString(PREF_UNIQUE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UNIQUE_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceInfosJsonString(Context context) {
        JsonObject device = new JsonObject();
        device.addProperty("UDID", getUniqueID(context));
        // This gives the empty text when no token is stored under arg_device_token.
        device.addProperty("pushToken", PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PREF_DEVICE_TOKEN, ""));
        device.addProperty("platform", "android");
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("model", Build.MANUFACTURER + " " + Build.MODEL);
        device.addProperty("appVersion", BuildConfig.VERSION_NAME);
        return device.toString();
    }
}
