/*
 * Wraps the tracking SDK that pushes the driver's location. initRBTracker initialises the SDK and
 * registers a push configuration built from Firebase Remote Config values, while the start and
 * stop methods hand off to TrackingProviderImpl. The SDK reports back through two callback
 * classes: one asks for missing permissions, starts location-settings resolution and logs
 * publisher errors; the other stores the distance travelled. resolveException and
 * virtualOdometerValue live on this singleton, so they are shared process-wide, and only
 * stopLocationPush resets the odometer.
 */
package com.ralvimex.drive.activity.tracking

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.tracking.builder.TrackingPushBuilder
import com.lorralin.tracking.data.PublisherNodeError
import com.lorralin.tracking.init.RedBusTrackingSdk
import com.lorralin.tracking.listener.DriverDistanceTravelled
import com.lorralin.tracking.listener.TrackingPushCallBack
import com.lorralin.tracking.module.TrackingProviderImpl
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.utilities.Utility

object RbTracker {

    /**
     * Set on each location-settings exception the SDK reports, and kept until the next one
     * replaces it.
     */
    var resolveException: ResolvableApiException? = null
    /**
     * Latest distance value the SDK reported; reset to 0 when location push stops.
     */
    var virtualOdometerValue: Float = 0f

    class TrackingPushCallBackClass constructor(private val activity: Activity) :
        TrackingPushCallBack {
        override fun missingPermissions(missingPermissionList: ArrayList<String>) {
            // Copied into an Array<String?> because Activity.requestPermissions takes an array; an
            // empty list gives an empty array.
            val permissionList = arrayOfNulls<String>(missingPermissionList.size)
            for (i in permissionList.indices)
                permissionList[i] = missingPermissionList[i]

            // Request code 20 marks this request in the activity's onRequestPermissionsResult;
            // Activity.requestPermissions needs API 23 or higher.
            activity.requestPermissions(permissionList, 20)
        }

        // Asks the user to resolve the location settings problem
        override fun updateLocationException(exception: ResolvableApiException) {
            resolveException = exception
            // Request code 999 comes back to the activity's onActivityResult once the settings
            // dialog closes.
            resolveException?.startResolutionForResult(activity, 999)
        }

        override fun publisherTripError(pubsTripError: PublisherNodeError) {
            // Publisher errors are only logged at verbose level; nothing here stops or retries
            // tracking.
            Log.v("PushTripError", "${pubsTripError.code} and ${pubsTripError.description}")
        }
    }

    class DriverDistanceTravelledCallback : DriverDistanceTravelled {
        override fun updateOdometerValue(odometerValue: Float) {
            // Overwrites instead of adding, so the field always holds the value the SDK reported
            // last.
            virtualOdometerValue = odometerValue
        }
    }

    fun startLocationPush(context: Context, tripId: String) {
        TrackingProviderImpl.startPushProvider(context, tripId)
    }

    fun stopLocationPush(context: Context) {
        TrackingProviderImpl.stopPushProvider(context)
        // Zeroed after stopping so the next trip's distance starts from 0.
        virtualOdometerValue = 0f
    }

    fun initRBTracker(activity: Activity) {
        RedBusTrackingSdk.init(activity)
        TrackingProviderImpl.setPushTrackingConfig(activity, getPushTrackingConfig(activity))
    }

    fun startDistanceCalculation() {
        TrackingProviderImpl.startDistanceCalculation()
    }

    private fun getPushTrackingConfig(activity: Activity): TrackingPushBuilder {
        val helper = Helper(activity)
        // Remote Config returns 0 for a long key and false for a boolean key that has no fetched
        // or default value.
        val timeInterval = FirebaseRemoteConfig.getInstance().getLong("rb_tracker_time_interval")
        val fastestInterval = FirebaseRemoteConfig.getInstance().getLong("rb_tracker_fastest_interval")
        val logEnabled = FirebaseRemoteConfig.getInstance().getBoolean("rbtracker_logs_enabled")
        // With displacement 0, updates are paced only by the two time intervals at high-accuracy
        // priority. The device id comes from Helper.imeino and the base URL from Remote Config.
        // Each call creates new callback instances bound to the given activity.
        return TrackingPushBuilder.Builder()
            .businessUnit("RYDE_CAPTAIN")
            .os("Android")
            .channelName("MOBILE_APP")
            .notificationHeader("Ryde Captain")
            .notificationSubHeader("Tracking started")
            .notificationImage("")
            .setGpsRequestTimeInterval(timeInterval)
            .setGpsRequestDisplacement(0f)
            .setGpsRequestFastestInterval(fastestInterval)
            .setGpsRequestPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .enableLogs(logEnabled)
            .sendDeviceId(helper.imeino)
            .sendAppVersion(Utility.getAppVersion(activity))
            .baseUrl(FirebaseRemoteConfig.getInstance().getString("rb_tracker_base_url"))
            .trackingPushCallBack(TrackingPushCallBackClass(activity))
            .odometerValueCallback(DriverDistanceTravelledCallback())
            .build()
    }
}
