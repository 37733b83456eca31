/*
 * Holds one process-wide push-service running flag, initially false.
 */
package com.lorralin.tracking.utility

internal object ServiceRunningStatus {
    var isPushServiceRunning:Boolean = false
}
