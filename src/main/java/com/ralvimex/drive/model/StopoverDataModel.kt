package com.ralvimex.drive.model

import com.google.gson.annotations.SerializedName

/**
 * stopovers is nullable, so an absent list arrives as null rather than empty.
 */
data class StopoverDataModel(
        @SerializedName("bookingreferenceid")
        private var bookingId:String,
        @SerializedName("message")
        private var message:String,
        @SerializedName("stopovers")
        var stopovers:ArrayList<Stopover>?
)
