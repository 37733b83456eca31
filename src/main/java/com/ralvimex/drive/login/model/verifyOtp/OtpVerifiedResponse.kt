/*
 * Carries an optional session id, a success flag and an optional message.
 */
package com.ralvimex.drive.login.model.verifyOtp

data class OtpVerifiedResponse(
    val SessionId: String? = null,
    val Success: Boolean,
    val message: String? = null
)
