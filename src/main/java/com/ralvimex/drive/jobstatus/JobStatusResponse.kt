/*
 * Parsed reply to a trip event call: a code, a nullable error and the ResponseData payload.
 */
package com.ralvimex.drive.jobstatus

data class JobStatusResponse(
    val code: String,
    val error:String?,
    val response: ResponseData
)
