/*
 * Logs the driver out in three steps: getLogoutPacket reads the stored shift details, builds a
 * logout command from them and passes it to doLogout; doLogout sends the command as "AppLogoutCMD"
 * in an "AppLogout" request; processLogoutResponse clears the local session and opens the login
 * screen when the reply's "Status" is true. The object holds databaseHelper and helper as shared
 * state, and each getLogoutPacket call replaces them. processLogoutResponse also reads
 * databaseHelper, so getLogoutPacket must run first. Failures before the request show a toast,
 * while later exceptions are only printed.
 */
package com.ralvimex.drive.performance.repository

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ralvimex.drive.activity.RydeLoginActivity
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.ShiftDetails
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.TrackingService
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONObject

object PerformLogoutService {

    /**
     * Because this is lateinit, reading it before getLogoutPacket has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var databaseHelper: DatabaseHelper
    private lateinit var helper: Helper

    fun getLogoutPacket(context: Activity) {
        databaseHelper = DatabaseHelper(context)
        helper = Helper(context)
        // This outer catch handles exceptions thrown while starting the shift lookup, and the
        // callback handles its own failures.
        try {
            // If the shift lookup fails, no logout request is sent and the user is shown a message.
            // details can be null and is passed to frameLogoutCmd as it is.
            databaseHelper.selectShiftDetailsAsync { isSuccess: Boolean, details: ShiftDetails? ->
                if (isSuccess) {
                    try {
                        // Prepare packet
                        val packet = helper.frameLogoutCmd(details)
                        doLogout(packet, context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // doLogout catches its own exceptions, so this toast mainly reports a
                        // failure in frameLogoutCmd.
                        showLogoutError(context)
                    }
                } else {
                    showLogoutError(context)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun showLogoutError(activity: Activity) {
        // The toast is posted to the UI thread, so this method can be called from any thread.
        activity.runOnUiThread {
            Toast.makeText(activity, "Unable to logout. Please try again.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Method to initiate Logout
     */
    private fun doLogout(packetToSend: String, activity: Activity) {
        // Any exception from here on is only printed, so the user gets no message.
        try {
            val obj = JSONObject()
            try {
                // If put fails, the request is still sent, carrying an empty object.
                obj.put("AppLogoutCMD", packetToSend)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A successful reply goes to processLogoutResponse, and a failure string is shown as a
            // toast.
            RequestManager(activity, true, "Please Wait",
                object : ApiResponseInterface {
                    override fun onResponse(response: JSONObject) {
                        processLogoutResponse(response, activity)
                    }

                    override fun onFailure(errorString: String) {
                        Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show()
                    }
                }).makeRequest("AppLogout", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to process response after logout
     */
    private fun processLogoutResponse(response: JSONObject, activity: Activity) {
        try {
            // If "Status" is missing or not a boolean, getBoolean throws and the outer catch ends
            // the method with nothing cleared. A false status also leaves the session untouched.
            val status = response.getBoolean("Status")
            if (status) {
                @Suppress("UNUSED_VARIABLE")
                val droppedMessage = response.getString("Response")
                var preference: SharedPreference? = null
                preference = SharedPreference(activity)
                // The service is stopped and the shift details are deleted only when the stored
                // value reads "true", ignoring case.
                val pollingStatus: Boolean = preference.getDriverDetails("PollingStatus").toBoolean()
                if (pollingStatus) {
                    val i = Intent(activity, TrackingService::class.java)
                    activity.stopService(i)
                    databaseHelper.deleteShiftDetails()
                }
                preference.putBoolean("LOGINSTATUS", false)
                //Setting a empty string to Details stored in shared preference
                try {
                    preference.setDeviceDetails("DiscVisibleStatus", "false")
                    preference.setDeviceDetails("DiscClientToken", "")
                    preference.setDeviceDetails("access_request", "")
                    preference.setDeviceDetails("token_date", "")

                    // This empties the whole preference file named after the package, not just the
                    // keys set above.
                    val prefs = activity.getSharedPreferences(
                        activity.packageName,
                        Context.MODE_PRIVATE
                    )
                    val editor = prefs.edit()
                    editor.clear()
                    editor.apply()
                    preference.clearDefaultPreference()

                } catch (e: Exception) {
                    e.printStackTrace()

                }
                // This value is written after the clearing above, so it is still set when the
                // login screen opens.
                try {
                    preference.putString(
                        "Video_watched",
                        "not_finished"
                    )


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The login screen starts a new task in place of this one, so Back does not return
                // to any screen of the signed-in session.
                val intent = Intent(activity, RydeLoginActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                // The current activity is finished after the login screen starts.
                activity.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
