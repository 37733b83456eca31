/*
 * Stand-in for Firebase Performance's URL-connection instrumentation
 * (com.google.firebase:firebase-perf, not served by any registry): logs the instrumented URL and
 * hands the same connection back.
 */
package com.google.firebase.perf.network;

import android.util.Log;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.d("FirebasePerf", "network trace: " + ((URLConnection) connection).getURL());
        }
        return connection;
    }
}
