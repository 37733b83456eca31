/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by any
 * registry): keeps defaults, fetches values from the stand-in server
 * (firebaseremoteconfig.googleapis.com) and reads the activated values, then the defaults.
 */
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInBackend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static Object app;
    private static final String FETCH_URL = "https://firebaseremoteconfig.googleapis.com/v1/projects/"
            + StandInBackend.PROJECT + "/namespaces/firebase:fetch";

    private volatile Map<String, String> defaults = Collections.emptyMap();
    /**
     * Fetched and active values are kept only in memory here, so they are gone when the process
     * ends, whereas Firebase's own client stores them in files and they survive app restarts.
     */
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = Collections.emptyMap();
    private volatile long fetchedAtMillis;
    private volatile long minimumFetchIntervalSeconds = 12 * 60 * 60;

    /** One per installed app: a fresh app starts with no fetched values, as a new install does. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || app != StandInBackend.context()) {
            instance = new FirebaseRemoteConfig();
            app = StandInBackend.context();
        }
        return instance;
    }

    /** Replaces the defaults; values are kept as text, like fetched ones. */
    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) copy.put(e.getKey(), String.valueOf(e.getValue()));
        defaults = copy;
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    /** Fetches unless the last fetch is younger than the given seconds; activate() applies it. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        if (fetched != null && SystemClock.elapsedRealtime() - fetchedAtMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        return StandInBackend.send("POST", FETCH_URL, StandInBackend.JSON,
                () -> new JSONObject().put("appInstanceId", StandInBackend.installationId())
                        .put("appId", StandInBackend.context().getPackageName())
                        .toString().getBytes(StandardCharsets.UTF_8),
                body -> {
                    JSONObject entries = new JSONObject(body).optJSONObject("entries");
                    Map<String, String> values = new HashMap<>();
                    if (entries != null) {
                        for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            values.put(key, entries.getString(key));
                        }
                    }
                    fetched = values;
                    fetchedAtMillis = SystemClock.elapsedRealtime();
                    return null;
                });
    }

    /** True when fetched values were waiting and are now active. */
    public Task<Boolean> activate() {
        Map<String, String> values = fetched;
        if (values == null || values == active) return Tasks.forResult(false);
        active = values;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        return fetch(minimumFetchIntervalSeconds).onSuccessTask(ignored -> activate());
    }

    public String getString(String key) {
        for (Map<String, String> source : sources()) {
            String value = source.get(key);
            if (value != null) return value;
        }
        return "";
    }

    public boolean getBoolean(String key) {
        for (Map<String, String> source : sources()) {
            String value = source.get(key);
            // Only true and false (in any case), 1 and 0 are read as booleans here. Firebase's own
            // client also accepts values such as yes, no, on and off, while this stub passes them
            // over to the next source.
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) return true;
            if ("false".equalsIgnoreCase(value) || "0".equals(value)) return false;
        }
        return false;
    }

    public long getLong(String key) {
        for (Map<String, String> source : sources()) {
            String value = source.get(key);
            if (value == null) continue;
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a number here: the next source decides
            }
        }
        return 0L;
    }

    private List<Map<String, String>> sources() {
        return Arrays.asList(active, defaults);
    }
}
