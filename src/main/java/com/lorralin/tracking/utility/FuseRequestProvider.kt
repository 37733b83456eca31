/*
 * Checks whether the device's location settings meet a location request built from the push
 * tracking config, and reports the answer to a CheckGpsEnabledListener. isDeviceLocationEnabled
 * builds the request and keeps it in locationRequest for other readers. It then wraps the request
 * in a settings request and hands it to the SettingsClient. The answer arrives later through the
 * task's listeners, not as a return value.
 */
package com.lorralin.tracking.utility

import android.content.Context
import android.content.IntentSender
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.lorralin.tracking.builder.TrackingPushBuilder
import com.lorralin.tracking.listener.CheckGpsEnabledListener
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.provider.KibanaLogger

internal object FuseRequestProvider {

    var locationRequest: LocationRequest? = null
        private set

    fun isDeviceLocationEnabled(context: Context, gpsListener: CheckGpsEnabledListener) {

        val locationConfig: TrackingPushBuilder? = TrackingProviderImpl.getPushTrackingConfig()

        val interval: Long? = locationConfig?.interval
        val displacement: Float? = locationConfig?.displacement
        val fastestInterval: Long? = locationConfig?.fastestInterval
        val priority: Int? = locationConfig?.priority

        // A config field that is null leaves the LocationRequest default in place; for example, a
        // config with only interval set changes just the interval.
        locationRequest = LocationRequest.create()?.apply {
            interval?.let {
                this.interval = it
            }
            displacement?.let {
                this.smallestDisplacement = it
            }
            fastestInterval?.let {
                this.fastestInterval = it
            }
            priority?.let {
                this.priority = it
            }
        }

        val builder: LocationSettingsRequest.Builder? = locationRequest?.let {
            LocationSettingsRequest.Builder().addLocationRequest(it)
        }

        val client: SettingsClient = LocationServices.getSettingsClient(context)

        val task = client.checkLocationSettings(builder!!.build())

        // Task listeners added without an executor run on the main thread, after this method has
        // already returned.
        task.addOnSuccessListener {
            gpsListener.checkGpsEnabled(context, true)
        }

        task.addOnFailureListener {
            // Only a resolvable failure reaches the listener, passed with false and the exception,
            // which carries the resolution the listener can start; failures of other types are not
            // reported.
            if (it is ResolvableApiException) {
                try {
                    gpsListener.checkGpsEnabled(context, false, it)
                } catch (sendEx: IntentSender.SendIntentException) {
                    sendEx.printStackTrace()
                    KibanaLogger.pushLogToKibana("isDeviceLocationEnabledException", "Gps task exception $sendEx")
                }
            }
        }
    }
}
