package `in`.redbus.networkmodule.config

import java.util.concurrent.TimeUnit

/**
 * Default settings of every request and client, read from the JSON given to setDefaultConfig.
 * Timeouts are in seconds.
 */
class NetworkConfig {
    var requestTimeOut: Int = 60
    var readTimeOut: Int = 60
    var writeTimeOut: Int = 60
    var retryCount: Int = 3
    var retryStepSize: Double = 3.0
    var maxRetryAvailable: Int = 3
    var retryTimeUnit: TimeUnit = TimeUnit.SECONDS
    var isDebug: Boolean = false
    var baseUrl: String = "https://capipp.lorralin.com/api/"
}
