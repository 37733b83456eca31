/*
 * Holds an error code and message as one immutable value pair.
 */
package com.ralvimex.drive.login.model.verifyOtp

data class ErrorData(
    val ErrorCode: Int, val ErrorMsg: String
)
