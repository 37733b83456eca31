/*
 * Restores push tracking after the device restarts. It reads the saved trip id and push config
 * from TrackingPreferences and marks the run as boot-triggered. It then re-initialises the Kibana
 * logger, logs the restart, hands the config back to TrackingProviderImpl and restarts the push
 * provider.
 */
package com.lorralin.tracking.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.provider.KibanaLogger
import com.lorralin.tracking.utility.TrackingPreferences

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val tripId = TrackingPreferences().getPushTripId(context)
        TrackingPreferences().setIsCallFromBootComplete(true, context)
        val pushTrackingConfig = TrackingPreferences().getPushConfigFromPref(context)
        if (pushTrackingConfig != null) {
            KibanaLogger.initializeKibanaLogger(pushTrackingConfig)
        }
        KibanaLogger.pushLogToKibana(
            "DeviceRestart",
            "Device restarted and got call in onReceive of BootCompletedReceiver class and trip id is: $tripId"
        )

        // The config is set before startPushProvider so the provider can read it. With no saved
        // trip id, nothing is restarted.
        if (pushTrackingConfig != null) {
            TrackingProviderImpl.setPushTrackingConfig(context, pushTrackingConfig)
        }
        if (tripId != null) {
            TrackingProviderImpl.startPushProvider(context, tripId)
        }
    }
}
