/*
 * Offers one constructor that takes the worker thread name and one without arguments, and gives
 * onHandleIntent an empty body.
 */
package com.draledex.lib.notifications;

import android.app.IntentService;
import android.content.Intent;

/**
 * Intent service that ignores every intent it receives.
 */
@SuppressWarnings({"deprecation", "SameParameterValue"})
public class GCMNotificationIntentService extends IntentService {

    public GCMNotificationIntentService(String name) {
        super(name);
    }

    // Android creates a declared IntentService through this no-argument form.
    public GCMNotificationIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
