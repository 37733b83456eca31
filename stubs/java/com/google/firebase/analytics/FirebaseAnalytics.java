/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by any
 * registry): each logged event is posted to the stand-in server (app-measurement.com).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.StandInBackend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        JSONObject event = new JSONObject();
        try {
            JSONObject values = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) values.put(key, JSONObject.wrap(params.get(key)));
            }
            event.put("name", name).put("params", values).put("timestamp_millis", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, "event " + name + " not logged", e);
            return;
        }
        // Each call sends its own request at once, while the real SDK batches events for later
        // upload. A failed send here is only logged, never retried.
        StandInBackend.send("POST", "https://app-measurement.com/a", StandInBackend.JSON,
                () -> event.put("app_instance_id", StandInBackend.installationId())
                        .toString().getBytes(StandardCharsets.UTF_8),
                body -> null)
                .addOnFailureListener(e -> Log.w(TAG, "event " + name + " not sent", e));
    }
}
