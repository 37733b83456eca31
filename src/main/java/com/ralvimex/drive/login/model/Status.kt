/*
 * Numeric status code and its message, returned with a login response.
 */
package com.ralvimex.drive.login.model

data class Status(
    val StatusCode: Int,
    val StatusMsg: String
)
