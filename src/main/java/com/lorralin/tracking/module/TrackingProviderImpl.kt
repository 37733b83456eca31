/*
 * Holds the active TrackingPushBuilder in memory and forwards start and stop requests to
 * PublisherProvider. setPushTrackingConfig initializes KibanaLogger with the config, persists it
 * through TrackingPreferences and then stores it here. Until that call, getPushTrackingConfig
 * returns null, and the notification code falls back to defaults or no tap action.
 */
package com.lorralin.tracking.module

import android.content.Context

import com.lorralin.tracking.builder.TrackingPushBuilder
import com.lorralin.tracking.manager.VirtualOdometer
import com.lorralin.tracking.provider.KibanaLogger
import com.lorralin.tracking.provider.PublisherProvider
import com.lorralin.tracking.utility.TrackingPreferences

object TrackingProviderImpl {

    private var trackingPushConfig: TrackingPushBuilder? = null


    fun getPushTrackingConfig(): TrackingPushBuilder? {
        return trackingPushConfig
    }

    /**
     * set configuration for Push service
     */
    fun setPushTrackingConfig(
        context: Context,
        trackingPushConfig: TrackingPushBuilder
    ) {
        KibanaLogger.initializeKibanaLogger(trackingPushConfig)
        KibanaLogger.pushLogToKibana("TrackingInitialized",
            "Tracking has been initialized from client.")
        TrackingPreferences().savePushConfigInPref(
            context = context,
            trackingPushConfig = trackingPushConfig
        )
        TrackingProviderImpl.trackingPushConfig = trackingPushConfig
    }

    fun startPushProvider(context: Context, tripId : String) {
        PublisherProvider().startPushService(context = context, tripId = tripId)
    }

    fun stopPushProvider(context: Context) {
        PublisherProvider().stopPushService(context = context)
    }

    /**
     * Only sets the VirtualOdometer flag; resetVirtualOdometer turns it off again and clears the
     * accumulated distance.
     */
    fun startDistanceCalculation(){
        VirtualOdometer.distanceCalculationEnabled = true
    }


}
