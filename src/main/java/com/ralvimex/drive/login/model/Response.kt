/*
 * Success flag and optional message, which default to false and null.
 */
package com.ralvimex.drive.login.model

data class Response(
    val Success: Boolean = false,
    val message: String? = null
)
