/*
 * Groups small Firebase-related helpers: random UUID generation, forwarding error logs to
 * FirestoreDb, lenient JSON-to-map parsing, Remote Config value reads, and the device fields added
 * to every Firestore log entry.
 */
package com.ralvimex.drive.firebase

import android.app.Activity
import android.os.Build

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.UUID

object FirebaseUtility {

    fun getUUID(): String {
        return UUID.randomUUID().toString()
    }

    fun logErrorData(
        context: Activity, apiname: String, params: HashMap<String, Any>, errorString: String, uuid: String
    ) {
        FirestoreDb.logErrorDataOnFirebase(context, apiname, params, errorString, uuid)
    }

    fun getHashMapFromJson(jsonString: String): HashMap<String, Any> {
        return try {
            // Malformed JSON is caught and returns an empty map instead of throwing. With an Any
            // value type, Gson reads JSON numbers as Double, so {"a":1} gives a=1.0.
            Gson().fromJson(jsonString, object : TypeToken<HashMap<String, Any>>() {}.type)
        } catch (e: Exception) {
            hashMapOf();
        }
    }

    fun getString(key: String): String {
        // Each getter reads the Remote Config singleton on every call.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    fun getBoolean(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    fun getLong(key: String): Long {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    fun getCommonParamsForLogging(uuid: String): HashMap<String, String> {
        // FirestoreDb merges these fields last, so their values win over any caller entry with the
        // same key.
        return hashMapOf("OS" to Build.VERSION.RELEASE, "device_Model" to Build.MODEL, "app_version" to "3.23.3", "uuid" to uuid)
    }
}
