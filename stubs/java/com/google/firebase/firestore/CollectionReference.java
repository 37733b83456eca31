/*
 * Stand-in for a Cloud Firestore collection reference (com.google.firebase:firebase-firestore,
 * not served by any registry).
 */
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath.replaceAll("^/+|/+$", ""));
    }
}
