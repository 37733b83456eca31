/*
 * Writes each location fix, tagged with the trip and device, to the Firestore document the
 * publisher node names. Fixes that arrive before FirebasePublisherNodeInfoRepo stores a node are
 * logged and dropped.
 */
package com.lorralin.tracking.provider

import android.location.Location
import com.google.firebase.firestore.FirebaseFirestore
import com.lorralin.tracking.data.PublisherNodeInfo

/**
 * Writes each fix over the trip's publisher node, the Firestore document the tracker backend
 * assigned to the trip.
 */
object PublishDataToFireStore {

    var publisherNode: PublisherNodeInfo? = null

    fun writeDataOnFireStore(location: Location) {
        // Copied into a local so the null check and the later use see the same node even if the
        // property changes in between.
        val node = publisherNode
        if (node == null) {
            KibanaLogger.pushLogToKibana("FireStoreWrite", "No publisher node yet, fix not written")
            return
        }
        // set without merge replaces the whole document, so it holds only the latest fix rather
        // than a history.
        val data = hashMapOf<String, Any?>(
            "trip_id" to TrackingGlobalValue.tripID,
            "device_id" to TrackingGlobalValue.deviceId,
            "latitude" to location.latitude,
            "longitude" to location.longitude,
            "altitude" to location.altitude,
            "speed" to location.speed,
            "bearing" to location.bearing,
            "accuracy" to location.accuracy,
            "time" to location.time
        )
        (FirestoreInstance.firestore ?: FirebaseFirestore.getInstance())
            .collection(node.colName).document(node.docName).set(data)
            .addOnFailureListener { KibanaLogger.pushLogToKibana("FireStoreWriteFailure", "$it") }
    }
}
