/*
 * Holds an upcoming trip's request number, pickup time and trip type as strings.
 */
package com.ralvimex.drive.utilities

data class UpcomingTripDetails (
        val request_number : String,
        val requested_pickuptime : String,
        val typeof_trip : String
)
