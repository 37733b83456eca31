package `in`.redbus.networkmodule

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import `in`.redbus.networkmodule.config.ConfigProvider
import `in`.redbus.networkmodule.config.NetworkConfig
import `in`.redbus.networkmodule.utils.NetworkInterceptorChain

/**
 * Entry point of the module: holds the application context and fills ConfigProvider.
 */
class NetworkManagerImpl private constructor() {

    private var applicationContext: Context? = null

    fun initNetworkModule(application: Application) {
        applicationContext = application.applicationContext
    }

    fun provideApplicationContext(): Context? = applicationContext

    /**
     * Each call adds one more interceptor; they run in the order they were added, before the
     * request's own ones.
     */
    fun setDefaultInterceptor(interceptor: NetworkInterceptorChain<*>) {
        ConfigProvider.interceptors.add(interceptor)
    }

    fun setDefaultConfig(configJson: String) {
        ConfigProvider.networkConfig = Gson().fromJson(configJson, NetworkConfig::class.java)
    }

    companion object {
        private val instance = NetworkManagerImpl()

        fun getInstance(): NetworkManagerImpl = instance
    }
}
