/*
 * Gson model linking a booking reference id and message to an optional Stopover list.
 */
package com.ralvimex.drive.model

import com.google.gson.annotations.SerializedName

data class StopoverDataModel(
        @SerializedName("bookingreferenceid")
        var bookingId:String,
        @SerializedName("message")
        var message:String,
        @SerializedName("stopovers")
        var stopovers:ArrayList<Stopover>?
)
