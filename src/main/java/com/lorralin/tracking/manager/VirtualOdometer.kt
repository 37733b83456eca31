package com.lorralin.tracking.manager

import android.location.Location

/**
 * For track driver total distance in current session
 */
object VirtualOdometer {

    var virtualOdometerValue: Float = 0f
    var previousLocation: Location? = null
    /**
     * Stays false until startDistanceCalculation runs; a reset turns it off, so each session must
     * enable it again.
     */
    var distanceCalculationEnabled: Boolean = false

    /**
     * reset previous odometer state
     */
    fun resetVirtualOdometer(){
        virtualOdometerValue = 0F
        previousLocation = null
        distanceCalculationEnabled = false
    }
}
