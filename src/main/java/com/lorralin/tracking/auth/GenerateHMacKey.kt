/*
 * Prepares the signing inputs for one trip lookup and hands the result to a callback. The trip id
 * becomes a one-entry query map, and the current time in milliseconds serves as both the timestamp
 * and the session token. TrackingAuthHMac256 then signs them against a fixed tracker path.
 */
package com.lorralin.tracking.auth

import android.content.Context

import com.lorralin.mapsdk.auth.TrackingAuthHMac256
import com.lorralin.tracking.provider.PublisherProvider

object GenerateHMacKey {

    /**
     * Signs a request for one trip id. A null trip id gives no map, so the callback is never called.
     */
    fun createHMacKey(context: Context, tripId:String?, hMacCallback: PublisherProvider.HMacCallback) {

        val queryData : Map<String, Any>? = tripId?.let { createQueryData(it) }
        val systemCurrentTime: Long = System.currentTimeMillis()
        // The token is the decimal text of the same timestamp, so 42 gives "42" and both fields of
        // the signed message carry that number.
        val sessionToken = systemCurrentTime.let { createSessionToken(it) }

        val lobSecret :String = "LOB_SECRET_PLACEHOLDER"

        if (queryData != null) {
            getAuthKey(context, sessionToken, queryData, systemCurrentTime, lobSecret, hMacCallback)
        }
    }

    private fun createSessionToken(systemCurrentTime: Long): String {
       return systemCurrentTime.toString()
    }

    private fun createQueryData(tripId: String): Map<String, Any> {
        return mapOf( "trip_id" to tripId)
    }

    private fun getAuthKey(context: Context, sessionToken: String, queryData: Map<String, Any>, systemCurrentTime: Long, lobSecret: String
                               , hMacCallback: PublisherProvider.HMacCallback) {
        val hMacKey: String? =
            TrackingAuthHMac256.getHMacKey(sessionToken, queryData, "/rbtracker/client/api/trip/get_trip_device_node", systemCurrentTime, lobSecret)
        // No callback is made when the signer returns null.
        hMacKey?.let { hMacCallback.hMacKeyCreated(context, it,systemCurrentTime,sessionToken) }
    }

}
