/*
 * Holds the reply listing the time periods available to a driver.
 */
package com.ralvimex.drive.performance.repository

class PerformanceTimePeriodResponse(
    val responseCode: Int,
    val success: Boolean,
    val data: ArrayList<TimePeriod>
)
