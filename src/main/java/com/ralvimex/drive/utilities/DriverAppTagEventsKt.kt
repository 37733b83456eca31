/*
 * Reads the driver and session values held in LoginOTpData to supply fallback-safe coordinates and
 * to build the sign-in error event. The error helper fills the event's shared parameter map and
 * then hands the event on for reporting.
 */
@file:JvmName("DriverAppTagEventsKt")

package com.ralvimex.drive.utilities

import com.ralvimex.drive.model.PlaceholderContents

/**
 * Returns 0.0 while no location is stored; the longitude getter below follows the same rule.
 */
val nonNullLatitude: Double
    get() {
        return if (LoginOTpData.location == null) 0.0 else LoginOTpData.location!!.latitude
    }

val nonNullLongiitude: Double
    get() {
        return if (LoginOTpData.location == null) 0.0 else LoginOTpData.location!!.longitude
    }

fun callsignInErrorEvents(
    errorString: String,
    otp: String,
    reasonForError: String = ""
) {
    val rydeEvent = DriverAppTagEvents.SIGININ_ERROR_RYD_CAPTAIN
    // With no stored location, each coordinate becomes the text "null", giving "null , null". The
    // previous map on this shared constant is replaced.
    rydeEvent.maps = hashMapOf(
        RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
        RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
        RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
        RydeEventsSetup.drivers_Location to (LoginOTpData.location?.latitude).toString() + " , " + (LoginOTpData.location?.longitude).toString(),
        RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
        RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
        RydeEventsSetup.OTP_entered to otp,
        RydeEventsSetup.error_Text to errorString,
        RydeEventsSetup.reason_For_Error to reasonForError,
        RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus
    )
    PlaceholderContents.rydeEventsSetup.passRydeEvents(rydeEvent)
}
