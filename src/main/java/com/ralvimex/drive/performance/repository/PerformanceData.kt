/*
 * Holds one driver's performance figures for a period, as parsed from the performance response.
 * driverRating is the only field that may be null.
 */
package com.ralvimex.drive.performance.repository

class PerformanceData(
    val overallScore: Float,
    val totalTrips: Int,
    val rank: Int,
    val driverRating: Float?,
    val punctuality: Float,
    val growthInPunctuality: Float,
    val appCoverage: Float,
    val growthInAppCoverage: Float,
    val auditCoverage: Float,
    val growthInAuditCoverage: Float,
    val auditCompliance: Float,
    val growthInCompliance: Float,
    val fiveStarTrips: Int,
    val growthInFiveStarTrips: Float,
    val overallGrowth: Float,
    val growthInRating: Float,
    val growthInRank: Float,
)
