/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by any
 * registry): with collection enabled, uncaught exceptions are recorded in the log before the
 * previous handler gets them.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (!enabled || handlerInstalled) return;
        handlerInstalled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (collectionEnabled) Log.e("FirebaseCrashlytics", "crash in thread " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
