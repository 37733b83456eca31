/*
 * Holds the Firestore client once initialiseFirebaseInstance has set up the default Firebase app.
 * Until then firestore is null, and PublishDataToFireStore falls back to the default instance.
 */
package com.lorralin.tracking.provider

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The Firestore the location fixes are written to.
 */
object FirestoreInstance {

    var firestore: FirebaseFirestore? = null
        private set

    fun initialiseFirebaseInstance(context: Context) {
        FirebaseApp.initializeApp(context)
        firestore = FirebaseFirestore.getInstance()
    }
}
