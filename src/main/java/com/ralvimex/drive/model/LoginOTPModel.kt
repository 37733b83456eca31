/*
 * Gson envelope pairing a success flag with a list of LoginOTPData.
 */
package com.ralvimex.drive.model

import com.google.gson.annotations.SerializedName

data class LoginOTPModel(

    @SerializedName("Success")
    private val success: Boolean,

    @SerializedName("data")
    val dataList: ArrayList<LoginOTPData>

)
