package com.ralvimex.drive.jobstatus

import com.google.gson.annotations.SerializedName
import com.ralvimex.drive.farecomponent.data.GetFareComponent

/**
 * Unannotated property names match the response keys as they stand, so renaming one breaks
 * parsing. Kotlin callers get defaults of false for ForceCloseStatus and accept for event.
 */
class ResponseData
    (
    @SerializedName("Status") val status:Boolean,
    @SerializedName("Response") val response:String,
    val message:String,
    val CRN:String,
    val bookingId:String,
    @SerializedName("ChatIconShow") val chatIconShow:Boolean,
    @SerializedName("ForceCloseStatus") val forceCloseStatus:Boolean = false,
    @SerializedName("Firebase_trip_id") val firebase_trip_id: String?,
    @SerializedName("Bookingtype_flag") val bookingtype_flag: String,
    val show_odometer:Boolean,
    val show_Tripend:Boolean,
    val show_fare_components:Boolean,
    var event: String = JobStatusEvents.ACCEPT,
    val farecomponents: List<GetFareComponent>,
)
