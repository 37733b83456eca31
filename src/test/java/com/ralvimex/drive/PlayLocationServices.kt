package com.ralvimex.drive

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/**
 * The host's part of Google Play services' location APIs, which a Robolectric device does not
 * have (robolectric.properties registers these shadows for every test): Play services count as
 * installed, the settings check passes while GPS is on, and the fused provider gives the platform
 * GPS provider's fixes, which the tests set with Robolectric's ShadowLocationManager.simulateLocation.
 */
@Implements(LocationServices::class)
class PlayLocationServices {
    companion object {
        private val listeners = HashMap<LocationCallback, LocationListener>()

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client(context)

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = client(activity)

        @JvmStatic @Implementation
        fun getSettingsClient(context: Context): SettingsClient = client(context)

        @JvmStatic @Implementation
        fun getSettingsClient(activity: Activity): SettingsClient = client(activity)

        /** The settings result a check gets from the device: success while GPS is on. */
        fun settings(context: Context): LocationSettingsResult =
            if (context.getSystemService(LocationManager::class.java).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationSettingsResult(Status.RESULT_SUCCESS, null)
            } else {
                val intent = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
                LocationSettingsResult(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS is off", intent), null)
            }

        private inline fun <reified T> client(context: Context): T {
            val lm = context.getSystemService(LocationManager::class.java)
            return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
                when (method.name) {
                    "checkLocationSettings" -> settings(context).let {
                        if (it.status.isSuccess) Tasks.forResult(LocationSettingsResponse(it)) else Tasks.forException(ResolvableApiException(it.status))
                    }
                    "requestLocationUpdates" -> {
                        val callback = args[1] as LocationCallback
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        synchronized(listeners) { listeners[callback] = listener }
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, args[2] as Looper)
                        Tasks.forResult(null)
                    }
                    "removeLocationUpdates" -> {
                        synchronized(listeners) { listeners.remove(args[0]) }?.let { lm.removeUpdates(it) }
                        Tasks.forResult(null)
                    }
                    "getLastLocation" -> Tasks.forResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args[0]
                    "toString" -> "host ${T::class.java.simpleName}"
                    else -> throw UnsupportedOperationException("no host part for ${method.name}")
                }
            } as T
        }
    }
}

/** Play services are installed and up to date on the host. */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
class PlayServicesInstalled {
    companion object {
        @JvmStatic @Implementation
        fun isGooglePlayServicesAvailable(context: Context, minVersion: Int): Int = ConnectionResult.SUCCESS
    }
}

/**
 * The old GoogleApiClient: with Play services' location API it connects to nothing; its location
 * settings check answers as the device does. A client of other APIs (Nearby, whose stand-in needs no
 * Play services) connects as built.
 */
@Implements(className = "com.google.android.gms.common.api.internal.zabe")
class PlayApiClient {
    @RealObject
    private lateinit var client: GoogleApiClient

    @Implementation
    fun connect() {
        if (!client.hasApi(LocationServices.API)) Shadow.directlyOn<Any?>(client, "com.google.android.gms.common.api.internal.zabe", "connect")
    }
}

@Implements(className = "com.google.android.gms.internal.location.zzcc")
class PlaySettingsApi {
    @Implementation
    fun checkLocationSettings(client: GoogleApiClient, request: LocationSettingsRequest): PendingResult<LocationSettingsResult> =
        PendingResults.immediatePendingResult(PlayLocationServices.settings(client.context))
}
