/*
 * Names the trip events that JobStatusApiService appends to its endpoint path; ACCEPT is also
 * ResponseData's default event.
 */
package com.ralvimex.drive.jobstatus

object JobStatusEvents {
    const val ACCEPT: String = "accept"
    const val ARRIVED: String = "arrived"
    const val START: String = "start"
    const val DROP: String = "drop"
    const val BOARDED: String = "boarded"
}
