package com.ralvimex.drive.jobstatus

import com.ralvimex.drive.farecomponent.data.GetFareComponent

/**
 * Property names match the response keys as they stand, so renaming one breaks parsing. Kotlin
 * callers get defaults of false for ForceCloseStatus and accept for event.
 */
class ResponseData
    (
    val Status:Boolean,
    val Response:String,
    val message:String,
    val CRN:String,
    val bookingId:String,
    val ChatIconShow:Boolean,
    val ForceCloseStatus:Boolean = false,
    val Firebase_trip_id: String?,
    val Bookingtype_flag: String,
    val show_odometer:Boolean,
    val show_Tripend:Boolean,
    val show_fare_components:Boolean,
    var event: String = JobStatusEvents.ACCEPT,
    val farecomponents: List<GetFareComponent>,
)
