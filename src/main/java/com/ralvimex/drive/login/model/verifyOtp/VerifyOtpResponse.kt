/*
 * Wraps an optional ErrorData, an optional OtpVerifiedResponse and a Status in one reply.
 */
package com.ralvimex.drive.login.model.verifyOtp

import com.ralvimex.drive.login.model.Status

data class VerifyOtpResponse(
    val Error: ErrorData?, val Response: OtpVerifiedResponse?, val Status: Status
)
