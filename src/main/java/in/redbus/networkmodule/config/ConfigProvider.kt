package `in`.redbus.networkmodule.config

import `in`.redbus.networkmodule.utils.NetworkInterceptorChain

/**
 * Module-wide settings: network defaults, the MRI log settings and the default interceptors.
 */
object ConfigProvider {
    @get:JvmName("logConfigProperty")
    var logConfig: LogConfig = LogConfig()

    fun getLogConfig(): LogConfig = logConfig

    var networkConfig: NetworkConfig = NetworkConfig()

    val interceptors: MutableList<NetworkInterceptorChain<*>> = ArrayList()
}
