/*
 * Process-wide mutable values that other classes can read; PublisherProvider sets tripID.
 */
package com.lorralin.tracking.provider

object TrackingGlobalValue{
    var deviceId : String? = null
    var appVersion : String? = null
    var loggerStatus : Boolean? = false
    var tripID : String? = null
}
