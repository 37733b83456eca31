/*
 * OkHttp interceptor that lets the request run, reads the whole response body into memory and
 * decodes it with the response's charset, or UTF-8 if none is given. It then starts the log-sync
 * alarm at most once, passes the request, response and body to LogDataProcessor, and returns a
 * rebuilt response that carries the same bytes.
 */
package `in`.redbus.networkmodule.mrilogging

import android.util.Log
import `in`.redbus.networkmodule.NetworkManagerImpl
import `in`.redbus.networkmodule.mrilogging.network.periodic.AlarmUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = chain.proceed(request)
        val responseBodyType: MediaType? = response.body?.contentType()
        // bytes() reads the body to the end, and a body can be read only once.
        val rawResponseBytes: ByteArray? = response.body?.bytes()
        val rawResponseBody = rawResponseBytes?.let {
            String(it, responseBodyType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
        }

        startSyncAlarm(request,response,rawResponseBody)
        LogDataProcessor.processLogs(request,response,rawResponseBody)

        // The original body has been consumed, so hand back a fresh copy
        return response.newBuilder()
            .body(ResponseBody.create(responseBodyType, rawResponseBytes ?: ByteArray(0)))
            .build()
    }

    /**
     * The alarm starts only for successful requests that are not log uploads, and only while
     * logging is enabled.
     */
    private fun startSyncAlarm(request: Request, response: Response, rawResponseBody: String?) {
        if(LoggerUtil.validRequestForLog(request,response,rawResponseBody)){
            if(AlarmUtil.syncTaskStarted == false){
                Log.i("MRI", "MRI LoggingInterceptor intercept Sync Start")
                // The flag is set before the context lookup, so if the context is null, later
                // calls do not try to start the alarm again.
                AlarmUtil.syncTaskStarted = true
                ((NetworkManagerImpl.getInstance() as NetworkManagerImpl).provideApplicationContext())?.let { context ->
                    AlarmUtil.startAlarm(context)
                }
            }
        }
    }


}
