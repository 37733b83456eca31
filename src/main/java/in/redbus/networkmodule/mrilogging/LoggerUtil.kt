/*
 * Decides which traffic gets logged. It adds the logging interceptor, and optionally the gzip
 * interceptor, when logging is enabled. It treats codes 200 to 399 as success and marks a request
 * as a log upload by its "logApi" header.
 */
package `in`.redbus.networkmodule.mrilogging

import android.util.Log
import `in`.redbus.networkmodule.RequestPOJO
import `in`.redbus.networkmodule.config.ConfigProvider
import java.util.ArrayList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal object LoggerUtil {

    /**
     * The logging interceptor is added before the gzip one, so it comes first in the list. The
     * same list object is returned.
     */
    fun addLoggingInterceptor(shouldEnableGzip : Boolean, interceptorList: List<Interceptor>): List<Interceptor> {
        if(ConfigProvider.logConfig.isLoggingEnable == true){
            // Interceptors are only added when the list is mutable
            (interceptorList as? ArrayList)?.add(getNetworkLoggingInterceptor())
            if (shouldEnableGzip) {
                (interceptorList as? ArrayList)?.add(getGzipInterceptor())
            }
        }
        return interceptorList
    }

    fun getNetworkLoggingInterceptor(): Interceptor {
        return LoggingInterceptor()
    }

    fun getGzipInterceptor(): Interceptor {
        return GzipRequestInterceptor()
    }


    fun validRequestForLog(request: Request?, response: Response?, responseString: String?) : Boolean {
        if (ConfigProvider.logConfig.isLoggingEnable == true && isSuccessResponse(response) && isLogApi(request).not()) {
            Log.i("LOG ", "LOG valid log")
            return true
        }
        return false
    }

    fun isSuccessResponse(response: Response?) : Boolean {
        // Example: 304 counts as success and 404 does not. A null response gives a null code,
        // which the range does not contain, so it counts as a failure.
        val successResponse = 200..399
        return successResponse.contains(response?.code);
    }

    fun isLogApi(request: Request?): Boolean {
        // Only a header value of "true", in any letter case, counts; any other value, or no
        // header, gives false.
        return request?.header("logApi")?.toBoolean() ?: false
    }

    fun isZipRequire(requestPOJO: RequestPOJO<*>): Boolean {
        val logApi = requestPOJO.headers["logApi"] as Boolean? ?: false
        val zipEnabled = ConfigProvider.logConfig.zipEnabled == true
        // Zipping is needed only when the request is a log upload and zipEnabled is true.
        return logApi && zipEnabled
    }
}
