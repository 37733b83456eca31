/*
 * Shared helpers for screens and network calls. A single progress dialog is kept in an object
 * field, so showDialog and hideDialog work as a pair. Request bodies and header maps are built
 * from stored preferences and remote flags, and a last-known-location lookup rejects mocked fixes.
 * Because the state lives in the object across activities, hideDialog acts on whatever dialog the
 * latest showDialog stored.
 */
package com.ralvimex.drive.utilities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.helper.Helper

@SuppressLint("StaticFieldLeak")
object Util {
    /**
     * Set by showDialog and cleared by hideDialog; only one dialog is tracked at a time, so a
     * second showDialog replaces the reference.
     */
    private var dialog: ProgressDialog? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    // display pop up to indicate progress activity
    fun showDialog(context: Activity, message: String) {
        // Skipped for a finishing activity, which leaves the field as it was.
        if (!context.isFinishing) {
            dialog = ProgressDialog(
                context,
                R.style.AppTheme_Dark_Dialog
            )
            dialog!!.isIndeterminate = true
            dialog!!.setMessage(message)
            // Not cancelable, so back presses and outside taps leave it up until hideDialog
            // dismisses it.
            dialog!!.setCancelable(false)
            dialog!!.show()
        }
    }

    // remove progress pop up
    fun hideDialog(context: Activity) {
        // When the activity is already destroyed, the field is left untouched.
        if (!context.isDestroyed) {
            if (dialog?.isShowing == true) dialog?.dismiss()
            dialog = null
        }
    }

    fun createJobStatusRequest(context: Context): java.util.HashMap<String,Any> {
        val preference = SharedPreference(context)
        val helper = Helper(context)
        val rawBody = java.util.HashMap<String, Any>()
        // Passes an empty default for when no request number is stored.
        rawBody["requestNumber"] = preference.getString("MMTREQUESTNO", "")
        rawBody["ImeiNo"] = helper.imeino
        rawBody["uuid"] = helper.Incrementuid().toString()
        // The timestamp is formatted as year-month-day with 24-hour time to the second.
        rawBody["timestamp"] = Utility.getCurrentDate("yyyy-MM-dd HH:mm:ss")

        return rawBody
    }


    /*
     * @param includeUserAccessToken: when true, adds the x-access-token header (only if SSO auth is enabled)
     * */
    fun getHeaderMap(context: Context, includeUserAccessToken: Boolean = false): java.util.HashMap<String, Any?> {
        val headerMap = java.util.HashMap<String, Any?>()
        headerMap["Content-Type"] = "application/json; charset=utf-8"
        val sharedPreference = SharedPreference(context)
        val sessionToken = sharedPreference.getString(context.getString(R.string.session_id), "")

        // no auth header when the session token is empty on an belnonor login, or when SSO auth is disabled
        if (sessionToken.isNullOrBlank() && sharedPreference.getBoolean("login_via_belnonor",false) || !FirebaseUtility.getBoolean("sso_auth_enabled") ){
            headerMap["x-no-auth"] = true
        } else {
            headerMap[context.getString(R.string.auth_token)] = sessionToken
        }
        // add header x-access-token
        if (includeUserAccessToken && FirebaseUtility.getBoolean("sso_auth_enabled")){
            headerMap[context.getString(R.string.x_access_token)] = sharedPreference.getString(context.getString(R.string.x_access_token), "")
            Log.d("TAGx-access-token", "getHeaderMap: x-access-token added")
        }

        return headerMap
    }

    // get current location; reports failure with true when the location is mocked
    fun getCurrentLocation(context: Context, onSuccess: (Location?) -> Unit, onFailure: (Boolean) -> Unit) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // When neither permission is granted, the method returns without calling onSuccess or
        // onFailure.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        fusedLocationClient!!.lastLocation
            .addOnSuccessListener { loc: Location? ->
                val currentVersion = Build.VERSION.SDK_INT
                // Uses isFromMockProvider up to Android 11 and isMock from Android 12; a null
                // location skips both checks and reaches onSuccess as null.
                if (currentVersion <= Build.VERSION_CODES.R && loc != null && loc.isFromMockProvider || currentVersion >= Build.VERSION_CODES.S && loc != null && loc.isMock) {
                    onFailure(true)
                } else {
                    onSuccess(loc)
                }
            }
            .addOnFailureListener { onFailure(false) }
    }

    fun isSendFailureEmails(): Boolean {
        return FirebaseUtility.getBoolean("send_api_failure_emails")
    }

    fun isFirebaseDbAuthenticated(context: Context): Boolean {
       return SharedPreference(context).getBoolean("is_firebase_auth_successful", false)
    }

    fun isLoggedIn(context: Context): Boolean {
        return SharedPreference(context).getBoolean("LOGINSTATUS", false)
    }

}
