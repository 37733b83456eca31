package com.lorralin.tracking.provider

import android.util.Log
import com.lorralin.tracking.builder.TrackingPushBuilder

/**
 * The SDK's debug log, written only when the client enabled logs in its config. Each line carries
 * the device, app version and trip it belongs to.
 */
object KibanaLogger {

    fun initializeKibanaLogger(config: TrackingPushBuilder) {
        TrackingGlobalValue.deviceId = config.deviceId
        TrackingGlobalValue.appVersion = config.appVersion
        TrackingGlobalValue.loggerStatus = config.enableLogs
    }

    fun pushLogToKibana(tag: String, message: String) {
        if (TrackingGlobalValue.loggerStatus == true) {
            Log.d(
                "RbTracker",
                "$tag [device ${TrackingGlobalValue.deviceId}, app ${TrackingGlobalValue.appVersion}, trip ${TrackingGlobalValue.tripID}] $message"
            )
        }
    }
}
