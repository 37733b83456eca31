/*
 * Sends app events to Firebase Analytics: passRydeEvents copies an event's string map into a
 * Bundle and logs it under the event's name. The companion holds the parameter key strings that
 * callers put in those maps.
 */
package com.ralvimex.drive.utilities

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class RydeEventsSetup(context: Context) {

    private val mfirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun passRydeEvents(rydeEvents : DriverAppTagEvents) {

        val params = Bundle()

        // A null map is skipped, so the event is still logged, just with no parameters; each entry
        // becomes a string parameter.
        rydeEvents.maps?.forEach { (key, value) ->
            params.putString(key, value)
        }

        mfirebaseAnalytics.logEvent(rydeEvents.eventName, params)

    }

    companion object {
        @JvmStatic
        val operator_Email_ID = "Operator_Email_ID"
        @JvmStatic
        val operator_Name = "Operator_Name"
        @JvmStatic
        val operator_ID = "Operator_ID"
        @JvmStatic
        val drivers_Location = "Drivers_Location"

        @JvmStatic
        val driver_number = "Driver_number"
        @JvmStatic
        val vehicle_number = "Vehicle_number"
        @JvmStatic
        val OTP_entered = "OTP_entered"
        val error_Text = "Error_Text"
        val reason_For_Error = "Reason for Error"
        @JvmStatic
        val duty_mode = "Duty_mode"
        @JvmStatic

        val upcoming_Trip_ID = "Upcoming_Trip_ID"

        @JvmStatic
        val pickupDate_Time = "PickupDate_Time"
        @JvmStatic
        val booking_Type = "Booking_Type"

        @JvmStatic
        val trip_Type = "Trip_Type"

        @JvmStatic
        val tracking_Status = "Tracking_Status"

        @JvmStatic
        val count_of_images_uploaded = "Count_of_Images_uploaded"

        @JvmStatic
        val pICKUP_LATLONG = "Pickup_Latlong"

        val customer_OTP_entered = "Customer_OTP_entered"

        val dropLat_Long = "DropLat_Long"

    }

}
