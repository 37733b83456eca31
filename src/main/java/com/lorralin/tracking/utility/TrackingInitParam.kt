/*
 * Prepares tracking at startup: initialiseFirebase calls the version and device-id helpers, then
 * sets up the Firestore instance from the activity's base context. getDeviceId reads
 * Settings.Secure.ANDROID_ID through the application's content resolver and returns null when no
 * resolver is available.
 */
package com.lorralin.tracking.utility

import android.app.Activity
import com.lorralin.tracking.provider.FirestoreInstance

internal object TrackingInitParam {


    fun initialiseFirebase(activity: Activity) {
        initializeSkVersion()
        getDeviceId(activity)
        FirestoreInstance.initialiseFirebaseInstance(activity.baseContext)
    }


    fun getDeviceId(activity: Activity): String? {
        var androidId: String? = null
        if (activity.applicationContext?.contentResolver != null) {
            androidId =
                activity.applicationContext?.contentResolver?.let {
                    android.provider.Settings.Secure.getString(
                        it,
                        android.provider.Settings.Secure.ANDROID_ID
                    )
                }
        }
        return androidId
    }



    fun initializeSkVersion(): String {
        return "1.20"
    }
}
