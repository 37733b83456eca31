/*
 * Request body that pairs a country code with a phone number for login.
 */
package com.ralvimex.drive.login.model

data class LoginRequest(
    val CountryCode: String,
    val PhoneNumber: String
)
