package com.draledex.lib.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.module_features_base.utils.MyLogs;

/**
 * Fetches the FCM token and sends it to the server when it has changed.
 */
public class GetGcmTokenTask extends AsyncTask<Void, Void, String> {

    private final Context mContext;

    public GetGcmTokenTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Null when Firebase has no token yet. In that case this run stores nothing and sends
        // nothing.
        String token = FirebaseInstanceId.getInstance().getToken();
        MyLogs.e("FCM Registration Token: " + (token != null ? "received" : "null"));

        // If I managed to get a token
        if (null != token) {
            // The token is saved before the send is queued. A later run with the same token
            // therefore sends nothing, whatever the outcome of this send.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Get the token I stored (if I stored one)
            String storedToken = prefs.getString("arg_device_token", "");

            // If I never stored a token, or my token has changed
            if (!token.equals(storedToken)) {
                // Stored the new token to shared preferences
                prefs.edit().putString("arg_device_token", token).apply();

                // Task 11: send the device infos (with the token) to the server
                new ObservableTask(mContext, 11, DeviceInfos.getDeviceInfosJsonString(mContext), null);
            }
        }
        // Always null, and onPostExecute ignores the result.
        return null;
    }

    @Override
    protected void onPostExecute(String msg) {

    }
}
