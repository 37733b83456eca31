/*
 * Starts and stops location publishing for a trip by running a chain of asynchronous steps.
 * startPushService stores the trip id, then the permission check reports back through
 * validatePermission, and a GPS result is handled in checkGpsEnabled. Once permissions and GPS are
 * both confirmed, the trip is saved to preferences and an HMAC key is generated off the main
 * thread. HMacCallback then registers a publisher node through the Firebase repository, and
 * NodeStatus starts PushLocationService only once that node exists. Failures at each stage go to
 * the client's trackingPushCallBack, and stopPushService undoes the saved state and the odometer.
 */
package com.lorralin.tracking.provider

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.lorralin.tracking.auth.GenerateHMacKey
import com.lorralin.tracking.data.PublisherNodeError
import com.lorralin.tracking.listener.PermissionValidateListener
import com.lorralin.tracking.listener.PushNodeCreated
import com.lorralin.tracking.manager.PermissionManager
import com.lorralin.tracking.manager.VirtualOdometer
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.network.FirebasePublisherNodeInfoRepo
import com.lorralin.tracking.service.PushLocationService
import com.lorralin.tracking.utility.ServiceRunningStatus
import com.lorralin.tracking.utility.TrackingPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublisherProvider : PermissionManager(), PermissionValidateListener {

    /**
     * Set only by request code 20 and never cleared in this class, so a later GPS result acts on
     * an earlier full grant in the same instance.
     */
    private var allPermissionGiven: Boolean = false
    /**
     * Kept on the instance because the key and node steps read it later on IO coroutines; if it is
     * null, hMacKeyCreated makes no node call.
     */
    var tripId: String? = null

    fun startPushService(context: Context, tripId: String) {
        this.tripId = tripId
        TrackingGlobalValue.tripID = tripId
        // Passing this as the listener routes the permission outcome back into validatePermission.
        checkAllRequiredPermission(context, this)
    }

    fun stopPushService(context: Context) {
        TrackingPreferences().clearPushSharedPref(context)
        if (ServiceRunningStatus.isPushServiceRunning)
            // STOP is sent only when the running flag is set, so stopping an idle trip still
            // clears the preferences without touching the service.
            invokeServiceWithAction(context, "STOP_LOCATION_PUSH_SERVICE")
        // Reports the odometer reading before the reset on the next line; reversing the two would
        // report the value left after the reset.
        TrackingProviderImpl.getPushTrackingConfig()
            ?.odometerValueCallback?.updateOdometerValue(VirtualOdometer.virtualOdometerValue)
        VirtualOdometer.resetVirtualOdometer()
    }

    override fun validatePermission(
        context: Context, requestCode: Int, missingPermissionList: ArrayList<String>
    ) {
        val callback = TrackingProviderImpl.getPushTrackingConfig()?.trackingPushCallBack
        // 20: all permissions granted, 21: some permissions are missing
        when (requestCode) {
            20 -> {
                allPermissionGiven = true
                // A GPS check happens only after a full grant; code 21 reports the missing
                // permissions and ends the chain.
                isGpsLocationEnabled(context)
            }

            21 -> {
                callback?.missingPermissions(missingPermissionList)
            }
        }
    }

    override fun checkGpsEnabled(
        context: Context, gpsEnabled: Boolean, exception: ResolvableApiException?
    ) {

        // Both conditions must hold. GPS off with a null exception matches neither branch and is
        // silently ignored.
        if (allPermissionGiven && gpsEnabled) {
            KibanaLogger.pushLogToKibana(
                "PermissionTrackingSdk", "All required permission has been granted and Gps is enabled and trip id is $tripId"
            )
            // Writes the trip to preferences before key generation, so the trip is saved even if
            // later steps fail.
            TrackingPreferences().createPushSharedPref(tripId, context)
            createHMacKey(context)
        }

        if (!gpsEnabled && exception != null) {
            KibanaLogger.pushLogToKibana(
                "PermissionTrackingSdk", "All required permission not given and same requesting to Client also " + "gps is not enabled."
            )
            val callback = TrackingProviderImpl.getPushTrackingConfig()?.trackingPushCallBack
            callback?.updateLocationException(exception)
        }
    }

    private fun createHMacKey(context: Context) {
        // Key generation runs on the IO dispatcher in a new scope for each call.
        CoroutineScope(Dispatchers.IO).launch {
            GenerateHMacKey.createHMacKey(context, tripId, HMacCallback())
        }
    }

    inner class HMacCallback {
        fun hMacKeyCreated(
            context: Context, hmacKey: String, systemCurrentTime: Long, sessionToken: String
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                tripId?.let {
                    FirebasePublisherNodeInfoRepo().makeFirebaseApiCall(
                        context, it, hmacKey, systemCurrentTime, sessionToken, NodeStatus()
                    )
                }
            }
        }
    }

    inner class NodeStatus : PushNodeCreated {

        override fun nodeCreated(context: Context, created: Boolean) {
            if (created) {
                KibanaLogger.pushLogToKibana(
                    "NodeStatus", "Push node created and now staring the service"
                )
                // The running check keeps a repeated node creation from sending START to an active
                // service.
                if (!ServiceRunningStatus.isPushServiceRunning) invokeServiceWithAction(
                    context, "START_LOCATION_PUSH_SERVICE"
                )
            }
        }

        override fun nodeError(publishTripError: PublisherNodeError) {
            val callback = TrackingProviderImpl.getPushTrackingConfig()?.trackingPushCallBack
            // Node errors are only forwarded to the client, and nothing here retries them.
            callback?.publisherTripError(publishTripError)
        }
    }

    private fun invokeServiceWithAction(context: Context, action: String?) {
        // From API 26 the service is started as a foreground service, and on older versions with a
        // plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KibanaLogger.pushLogToKibana(
                "invokeServiceWithAction",
                "and action is " + action + " in OS version " + Build.VERSION_CODES.O
            )

            Intent(context, PushLocationService::class.java).also { intent ->
                intent.action = action
                ContextCompat.startForegroundService(context, intent)
            }
        } else {
            KibanaLogger.pushLogToKibana(
                "invokeServiceWithAction",
                "and action is " + action + " in OS version less than " + Build.VERSION_CODES.O
            )
            Intent(context, PushLocationService::class.java).also { intent ->
                intent.action = action
                context.startService(intent)
            }
        }
    }
}
