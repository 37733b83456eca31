/*
 * Describes one time period entry from the time-period reply.
 */
package com.ralvimex.drive.performance.repository

class TimePeriod(
    val key: String,
    val value: Int,
    val title: String
)
