/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served by any
 * registry): the entry point to the bucket kept by the stand-in server
 * (firebasestorage.googleapis.com).
 */
package com.google.firebase.storage;

import com.google.firebase.StandInBackend;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(StandInBackend.BUCKET, "");
    }
}
