/*
 * Holds login and trip values for the whole process in one shared object. The error event helpers
 * read these values. @JvmStatic exposes static accessors to Java callers. String fields start
 * empty, except duty_mode, which starts as "OFF", and countofImagesuploaded, which starts as "0".
 */
package com.ralvimex.drive.utilities

import android.location.Location

object LoginOTpData {

    /**
     * Stays null until some caller stores a location, and readers fall back to 0.0 or "null".
     */
    @JvmStatic
    var location: Location? = null
    @JvmStatic
    var vendorEmailid: String = ""
    @JvmStatic
    var vendorid: String = ""
    @JvmStatic
    var vendorname: String = ""
    @JvmStatic
    var phoneNumber: String = ""
    @JvmStatic
    var vehicleNumber: String = ""
    @JvmStatic
    var otpEntered: String = ""
    @JvmStatic
    var trackingStatus: String = ""
    @JvmStatic
    var request_number: String = ""
    @JvmStatic
    var requested_pickuptime: String? = ""
    @JvmStatic
    var typeof_trip: String = ""
    @JvmStatic
    var bookingType: String = ""
    @JvmStatic
    var duty_mode: String = "OFF"
    @JvmStatic
    var countofImagesuploaded = "0"
    @JvmStatic
    var customer_OTP_entered: String? = ""

}
