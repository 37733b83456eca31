/*
 * Gson model of one stopover: optional address plus latitude and longitude as strings.
 */
package com.ralvimex.drive.model

import com.google.gson.annotations.SerializedName

data class Stopover(
    @SerializedName("address")
    var address:String?,
    @SerializedName("latitude")
    private var latitude:String,
    @SerializedName("longitude")
    private var longitude:String,
)
