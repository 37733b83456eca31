/*
 * Stores push-tracking state in the private "push_data" SharedPreferences file: the trip id, the
 * push config as Gson JSON, and a boot-completion flag. Each accessor opens that same file through
 * getPushPreference, so all values share one store.
 */
package com.lorralin.tracking.utility

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lorralin.tracking.builder.TrackingPushBuilder
import com.lorralin.tracking.provider.KibanaLogger

internal class TrackingPreferences {


    fun createPushSharedPref(tripId: String?, context: Context) {
        val preferences: SharedPreferences? = getPushPreference(context)
        val editor = preferences?.edit()
        editor?.putString("trip_id", tripId)
        editor?.apply()
    }

    fun clearPushSharedPref(context: Context) {
        val preferences: SharedPreferences? = getPushPreference(context)
        val editor = preferences?.edit()
        // This clears every key in push_data, including the saved config and the boot flag, not
        // just the trip id.
        editor?.clear()
        editor?.apply()
    }

    /**
     * Returns null when no trip id has been saved.
     */
    fun getPushTripId(context: Context): String? {
        val preferences = getPushPreference(context)
        return preferences?.getString("trip_id", null)
    }

    private fun getPushPreference(context: Context): SharedPreferences? {
        return context.getSharedPreferences("push_data", Context.MODE_PRIVATE)
    }

    fun savePushConfigInPref(context: Context, trackingPushConfig: TrackingPushBuilder) {
        val preferences = getPushPreference(context)
        val editor = preferences?.edit()
        val json = Gson().toJson(trackingPushConfig)
        editor?.putString("push_config", json)
        // commit writes synchronously, so the config is on disk before the log is pushed; the
        // other setters use apply, which returns at once and writes in the background.
        editor?.commit()
        KibanaLogger.pushLogToKibana("savePushConfigInPref", "PushConfig has been saved in SharedPreferences")
    }

    fun getPushConfigFromPref(context: Context): TrackingPushBuilder? {
        var trackingPushConfig: TrackingPushBuilder? = null
        try {
            val gson = Gson()
            val preferences = getPushPreference(context)
            // When nothing has been saved, the non-JSON placeholder makes Gson throw, so the catch
            // logs it and null is returned.
            val json = preferences?.getString("push_config", "default")
            trackingPushConfig = gson.fromJson(json, TrackingPushBuilder::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            KibanaLogger.pushLogToKibana("PushConfigException", "Exception found while parsing data into TrackingPushBuilder model $e")
        }

        return trackingPushConfig
    }

    fun setIsCallFromBootComplete(isCallFromBootComplete: Boolean, context: Context) {
        val preferences: SharedPreferences? = getPushPreference(context)
        val editor = preferences?.edit()
        editor?.putBoolean("boot_complete", isCallFromBootComplete)
        editor?.apply()
    }

    fun getIsCallFromBootComplete(context: Context): Boolean? {
        val preferences: SharedPreferences? = getPushPreference(context)
        // Returns false when the flag was never set.
        return preferences?.getBoolean("boot_complete", false)
    }
}
