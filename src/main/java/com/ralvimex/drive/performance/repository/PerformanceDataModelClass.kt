/*
 * Wraps the performance reply: a response code, a message and the data.
 */
package com.ralvimex.drive.performance.repository

class PerformanceDataModelClass(
    val responseCode: Int,
    val message: String,
    val data: PerformanceData
)
