/*
 * Groups a country code, an OTP and a phone number into one immutable value.
 */
package com.ralvimex.drive.login.model.verifyOtp

data class VerifyOtpRequest(
    val CountryCode: String,
    val Otp: String,
    val PhoneNumber: String
)
