package com.lorralin.tracking.listener

/**
 * To get currently updated odometer value
 */
interface DriverDistanceTravelled {
    fun updateOdometerValue(value: Float)
}
