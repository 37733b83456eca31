/*
 * Stand-in for Firebase's app object (com.google.firebase:firebase-common, not served by any
 * registry). The stand-ins need no options from resources, so initialising only creates the
 * default app once.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
