/*
 * A foreground service that streams fused location updates. Each update is logged when the logger
 * flag is on, added to the virtual odometer when distance calculation is enabled, and written to
 * Firestore. It shares state through singletons: ServiceRunningStatus.isPushServiceRunning guards
 * against a second start, and VirtualOdometer holds the previous fix and the running total.
 * Stopping cancels the start job, removes the location callback and clears the running flag.
 */
package com.lorralin.tracking.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lorralin.tracking.manager.TrackingNotificationManager
import com.lorralin.tracking.manager.VirtualOdometer
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.provider.KibanaLogger
import com.lorralin.tracking.provider.PublishDataToFireStore
import com.lorralin.tracking.provider.TrackingGlobalValue
import com.lorralin.tracking.utility.FuseRequestProvider
import com.lorralin.tracking.utility.ServiceRunningStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PushLocationService : Service() {

    /**
     * Replaced by each startForegroundService call, so stopping cancels only the most recent start
     * job.
     */
    private var parentJob: Job = Job()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "START_LOCATION_PUSH_SERVICE" -> {
                // A start action while the flag is set returns without requesting a second set of
                // location updates.
                if (ServiceRunningStatus.isPushServiceRunning) return START_NOT_STICKY // service not required
                else {
                    startForegroundService()
                    return START_STICKY
                }
            }

            "STOP_LOCATION_PUSH_SERVICE" -> stopForegroundService()
        }

        // START_NOT_STICKY: the service is not recreated by the OS once it is killed
        return START_NOT_STICKY
    }

    /**
     * Updates arrive on the main looper. Logging and the odometer run on an IO coroutine, while
     * the Firestore write happens directly in the callback.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            CoroutineScope(Dispatchers.IO).launch {
                if (TrackingGlobalValue.loggerStatus == true) {
                    KibanaLogger.pushLogToKibana(
                        "LocationCallback",
                        " onLocationResult method called and all location related data are," +
                                " latitude is: ${locationResult.lastLocation?.latitude}" + " , " + " longitude is: ${locationResult.lastLocation?.longitude},"
                                + " altitude is: ${locationResult.lastLocation?.altitude}," + " speed is: ${locationResult.lastLocation?.speed}, "
                                + " bearing is: ${locationResult.lastLocation?.bearing}, " + " accuracy is: ${locationResult.lastLocation!!.accuracy}"
                    )
                }
                if (VirtualOdometer.distanceCalculationEnabled) {
                    updateOdometer(locationResult.lastLocation)
                }
            }
            PublishDataToFireStore.writeDataOnFireStore(locationResult.lastLocation!!)

        }
    }

    @SuppressLint("MissingPermission")
    private fun startForegroundService() {
        // Set before anything else, so a start intent arriving during setup is ignored by the
        // check in onStartCommand.
        ServiceRunningStatus.isPushServiceRunning = true
        TrackingNotificationManager.createPushForegroundNotification(this)
        // Logs the start and registers for updates on an IO coroutine. The job is kept so
        // stopForegroundService can cancel it.
        parentJob = CoroutineScope(Dispatchers.IO).launch {
            KibanaLogger.pushLogToKibana(
                "onStartCommand",
                "Location push Service started by the client."
            )
            fetchLocationData()
        }
    }

    /*For fetching location using fusedProviderClient using request provided by FuseRequestProvider and
        locationCallback*/
    @SuppressLint("MissingPermission")
    private fun fetchLocationData() {
        // FuseRequestProvider.locationRequest must be set before the service starts, otherwise the
        // !! throws NullPointerException.
        val locationRequest: LocationRequest = FuseRequestProvider.locationRequest!!
        val fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProvider?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    /*this function calculate virtual odometer distance by +sum up distance with every new location update*/
    internal fun updateOdometer(location: Location?) {
        // The first fix seeds the previous location, so its distance to itself adds 0.
        if (VirtualOdometer.previousLocation == null) {
            VirtualOdometer.previousLocation = location
        }
        // Example: with a total of 120 m and a new fix 50 m from the previous one, the total
        // becomes 170 m.
        val distance = VirtualOdometer.previousLocation?.distanceTo(location) ?: 0f
        VirtualOdometer.virtualOdometerValue = (VirtualOdometer.virtualOdometerValue + distance)
        VirtualOdometer.previousLocation = location
        // Reports the running total only when a push config and its odometer callback are present.
        TrackingProviderImpl.getPushTrackingConfig()?.odometerValueCallback?.updateOdometerValue(VirtualOdometer.virtualOdometerValue)
    }

    private fun stopForegroundService() {
        if (parentJob.isActive) {
            parentJob.cancel()
        }
        // Removes the notification and ends the service before unregistering the location
        // callback.
        stopForeground(true)
        stopSelf()
        // Unregisters the same callback instance that fetchLocationData registered, so no further
        // updates reach it.
        LocationServices.getFusedLocationProviderClient(this)
            .removeLocationUpdates(locationCallback)
        // Cleared so that a later start action launches the service again.
        ServiceRunningStatus.isPushServiceRunning = false
        KibanaLogger.pushLogToKibana(
            "stopForegroundService",
            "Location push Service stopped by the client"
        )

    }
}
