/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by any
 * registry): the entry point to collections kept by the stand-in server (firestore.googleapis.com).
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** A path such as "/audit_upload_failure"; surrounding slashes are dropped. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath.replaceAll("^/+|/+$", ""));
    }
}
