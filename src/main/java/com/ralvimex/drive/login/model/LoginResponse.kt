/*
 * Login reply holding optional error data, a response payload and a status.
 */
package com.ralvimex.drive.login.model

import com.ralvimex.drive.login.model.verifyOtp.ErrorData

data class LoginResponse(
    val Error: ErrorData?,
    val Response: Response,
    val Status: Status
)
