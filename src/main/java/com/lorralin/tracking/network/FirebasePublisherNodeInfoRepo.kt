/*
 * Fetches the trip's publisher node from the tracker backend. On success it stores the node in
 * PublishDataToFireStore, where later fixes are written. The call is synchronous and blocks its
 * calling thread until the reply arrives or fails. The listener gets nodeCreated on success;
 * otherwise it gets nodeError with the server's error or a fallback built from the HTTP status or
 * the exception.
 */
package com.lorralin.tracking.network

import android.content.Context
import com.google.gson.Gson
import com.lorralin.tracking.data.FirestorePublisherNodeInfo
import com.lorralin.tracking.data.PublisherNodeError
import com.lorralin.tracking.listener.PushNodeCreated
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.provider.KibanaLogger
import com.lorralin.tracking.provider.PublishDataToFireStore
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asks the tracker backend (the config's baseUrl) for the trip's publisher node with the signed
 * request: the HMAC signature, and the timestamp and session token it was computed over.
 */
class FirebasePublisherNodeInfoRepo {

    fun makeFirebaseApiCall(
        context: Context, tripId: String, hmacKey: String, systemCurrentTime: Long, sessionToken: String,
        listener: PushNodeCreated
    ) {
        try {
            // Trailing slashes are trimmed so the path joins the base with exactly one slash.
            val baseUrl = TrackingProviderImpl.getPushTrackingConfig()?.baseUrl?.trimEnd('/')
            val request = Request.Builder()
                .url("$baseUrl/rbtracker/client/api/trip/get_trip_device_node?trip_id=$tripId")
                .header("Authorization", hmacKey)
                .header("X-Timestamp", systemCurrentTime.toString())
                .header("X-Session-Token", sessionToken)
                .build()
            // use closes the response whether or not parsing succeeds.
            OkHttpClient().newCall(request).execute().use { response ->
                val body = response.body?.string()
                // A parse failure becomes null, so a body that is not JSON falls through to the
                // HTTP code and message.
                val nodeInfo: FirestorePublisherNodeInfo? =
                    runCatching { Gson().fromJson(body, FirestorePublisherNodeInfo::class.java) }.getOrNull()
                // Both a 2xx status and a non-null syncNode are needed. A 200 without a node is
                // reported as an error.
                if (response.isSuccessful && nodeInfo?.syncNode != null) {
                    PublishDataToFireStore.publisherNode = nodeInfo.syncNode
                    listener.nodeCreated(context, true)
                } else {
                    val error: PublisherNodeError? = nodeInfo?.error
                    // For example, a 503 with an unparsable body yields PublisherNodeError("503",
                    // the response's message).
                    listener.nodeError(error ?: PublisherNodeError(response.code.toString(), response.message))
                }
            }
        } catch (e: Exception) {
            KibanaLogger.pushLogToKibana("PublisherNodeException", "Publisher node request failed $e")
            // Any exception lands here as NETWORK_ERROR, including one thrown by the listener's
            // own nodeCreated.
            listener.nodeError(PublisherNodeError("NETWORK_ERROR", e.toString()))
        }
    }
}
