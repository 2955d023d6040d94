// Stand-in for Firebase Remote Config (not served here): the members the app calls, fetching the
// values from the address of the string resource firebase_remote_config_url (the LMS server
// replacement on this machine), a JSON object of key -> string value.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String url;
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private long fetchTimeoutInSeconds = 60;

    private FirebaseRemoteConfig(Context context) {
        int id = context.getResources().getIdentifier("firebase_remote_config_url", "string", context.getPackageName());
        url = context.getString(id);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            try {
                // Unlike the library, no FirebaseApp is needed here. The address comes from a
                // string resource of the application, which is found by reflection.
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                sInstance = new FirebaseRemoteConfig(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application to read the remote config address from", e);
            }
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        fetchTimeoutInSeconds = settings.getFetchTimeoutInSeconds();
        return Tasks.forResult(null);
    }

    /** Fetches the values; they are used once activated. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // This stub ignores the minimum fetch interval, so every call goes to the server. The
        // library instead keeps serving cached values until that interval has passed.
        return Tasks.call(executor, () -> {
            Map<String, String> values = new HashMap<>();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) (fetchTimeoutInSeconds * 1000));
            connection.setReadTimeout((int) (fetchTimeoutInSeconds * 1000));
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet())
                    values.put(entry.getKey(), entry.getValue().getAsString());
            } finally {
                connection.disconnect();
            }
            synchronized (this) {
                fetched = values;
            }
            return null;
        });
    }

    /** Makes the last fetched values the active ones; true when they changed. */
    public Task<Boolean> activate() {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                boolean changed = !fetched.equals(active);
                active = fetched;
                return changed;
            }
        });
    }

    public Task<Boolean> fetchAndActivate() {
        return fetch(0).onSuccessTask(executor, ignored -> activate());
    }

    /** The active value of the key, or "" when it has none. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
