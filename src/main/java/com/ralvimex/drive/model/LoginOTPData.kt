/*
 * Gson model of one login OTP result: status, response text, expiry value and the vendor's fields.
 */
package com.ralvimex.drive.model

import com.google.gson.annotations.SerializedName

data class LoginOTPData(
    @SerializedName("status")
    private var status: String,
    @SerializedName("Response")
    private var response: String?,
    @SerializedName("OTPExpired")
    private var otpExpiryTime: Int,
    var vendorEmailid: String?,
    var vendorid: Int?,
    var vendorname: String?
)
