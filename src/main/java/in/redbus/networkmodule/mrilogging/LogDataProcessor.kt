/*
 * Turns an OkHttp request and response into a JSON log record, saves it in the local log database,
 * and asks for a log upload when the response is not a success. processLogs is the entry point:
 * for requests not marked as log uploads, it launches a coroutine that builds and stores the
 * record and then calls processErrorLog. processLog builds the full record through getLogJson,
 * which nests the request and, when required, the response under "Payload". If the serialized
 * record is 2 MB or more, it is rebuilt in trimmed form without headers and bodies, and it becomes
 * null if it is still too large. Settings come from ConfigProvider.logConfig.
 */
package `in`.redbus.networkmodule.mrilogging

import android.util.Log
import `in`.redbus.networkmodule.NetworkManagerImpl
import `in`.redbus.networkmodule.config.ConfigProvider
import `in`.redbus.networkmodule.mrilogging.database.entity.LogEntity
import `in`.redbus.networkmodule.mrilogging.network.LogsNetworkUtil
import `in`.redbus.tintin.loginspector.storage.LogDatabase
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Handshake
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

internal object LogDataProcessor {


    /**
     * Requests that carry the logApi header are skipped, so the calls that upload logs are not
     * logged themselves. runBlocking makes the record's insert finish before processErrorLog is
     * called.
     */
    public fun processLogs(request: Request?, response: Response?, responseString: String?) {
        if (LoggerUtil.isLogApi(request).not()) {
            GlobalScope.launch {
                runBlocking { parseNetworkLog(request, response, responseString) }
                processErrorLog(response)
            }
        }
    }


    suspend fun parseNetworkLog(
        request: Request?,
        response: Response?,
        responseString: String?,
    ) {
        // A null record means it was too large even after trimming, and nothing is stored.
        val log: JSONObject? = LogDataProcessor.processLog(request, response, responseString)
        (NetworkManagerImpl.getInstance() as? NetworkManagerImpl)?.provideApplicationContext()
            ?.let {
                log?.let { json ->
                    val logEntity = LogEntity(data = json.toString())
                    val logDao = LogDatabase.invoke(it).LogDao()
                    logDao.insertAll(logEntity)
                    Log.i("MRI", "MRI LogDataProcessor parseNetworkLog Log saved")
                }
            }
    }


    /**
     * With a null response, isSuccessResponse is false, so the record includes a Response object
     * and processErrorLog asks for a sync.
     */
    fun parseNetworkLog(request: Request?) {
        processLogs(request, response = null, null)
    }

    fun processLog(request: Request?, response: Response?, responseString: String?): JSONObject? {
        val logJsaon = getLogJson(request, response, responseString)
        // Too large logs are retried without headers and bodies
        if (logJsaon.isValidLogJson()) {
            return logJsaon
        } else {
            return getTrimmedJson(request, response, responseString)
        }
    }

    /**
     * trim set to true leaves out the request headers, the request body and the response body,
     * which keeps only the small fields.
     */
    private fun getLogJson(request: Request?, response: Response?, responseString: String?, trim: Boolean = false) : JSONObject {
        val payload = JSONObject();
        val main = JSONObject()

        with(payload) {
            put("MriSessionId",ConfigProvider.logConfig.mriSessionId)
            put("EventSource",ConfigProvider.logConfig.eventSource)
            // Dynamic entries are put after MriSessionId and EventSource, so a dynamic key with
            // either name replaces them, while "Request" and "Response" replace any dynamic key of
            // the same name.
            for(entry in ConfigProvider.logConfig.dynamicLogConfigs){
                put(entry.key, entry.value)
            }
            put("Request", getRequestJson(request, response, responseString, trim))
            // Successful responses are only logged at log level 2
            if(LoggerUtil.isSuccessResponse(response)){
                if (ConfigProvider.logConfig.logLevel == 2) {
                    put("Response", getResponseJson(request, response, responseString, trim))
                }
            } else {
                // Failures, including a null response, are always logged whatever the log level.
                put("Response", getResponseJson(request, response, responseString, trim))
            }
        }

        with(main) {
            put("Payload", payload)
        }
        return main
    }

    private fun getResponseJson(
        request: Request?,
        response: Response?,
        responseString: String?,
        trim: Boolean
    ) : JSONObject {
        val httpResponse = JSONObject()
        var tlsVersion: String? = null
        var cipherSuite: String? = null
        try {
            // The handshake is null when there was no TLS connection, and org.json put with a null
            // value drops the key, so tlsVersion and ciplerSuite are then absent.
            val handshake: Handshake? = response?.networkResponse?.handshake
            tlsVersion = handshake?.tlsVersion?.toString()
            cipherSuite = handshake?.cipherSuite?.toString()

            if (trim ==false){
                httpResponse.put("responseBody", responseString)
            }
            // A null response gives the literal string "null" here.
            httpResponse.put("protocol" , response?.protocol.toString())
            httpResponse.put("responseMessage" , response?.message)
            httpResponse.put("isSuccess" , response?.isSuccessful)
            httpResponse.put("tlsVersion", tlsVersion)
            httpResponse.put("ciplerSuite" , cipherSuite)
        }
        catch (ex : Exception){

        }
        return httpResponse
    }

    private fun getRequestJson(
        request: Request?,
        response: Response?,
        responseString: String?,
        trim: Boolean
    ) : JSONObject {
        val httpRequest = JSONObject()
        try{
            // When the response is null, requestTime is absent and responseTime falls back to the
            // current time.
            val requestTime = response?.sentRequestAtMillis
            val responseTime = response?.receivedResponseAtMillis ?: System.currentTimeMillis()
            val responsSize = getResponseSize(response)
            // Example: sent at 1000 and received at 1250 gives 250; a null response gives 0 - 0 =
            // 0.
            val responseInMillis = (response?.receivedResponseAtMillis ?: 0L) - (response?.sentRequestAtMillis ?: 0L)

            val requestBody: RequestBody? = request?.body
            val requestMethod = request?.method
            // -1 stands for no body, and it is also what OkHttp returns when the body length is
            // unknown.
            val requestSize: Long? = requestBody?.contentLength() ?: -1L
            val requestBodyString: String = bodyToString(requestBody)
            val body = requestBodyString.let{it.ifEmpty { "" }}

            // A null request gives the string "null" as the url.
            httpRequest.put("url", request?.url.toString())
            httpRequest.put("requestMethod", requestMethod)
            if(trim == false){
                httpRequest.put("requestHeader", getJsonHeaders(request))
                httpRequest.put("requestBody", body)
            }
            httpRequest.put("isSecure", request?.isHttps)
            httpRequest.put("requestSize", requestSize)
            httpRequest.put("statusCode", response?.code)
            httpRequest.put("requestTime", requestTime)
            httpRequest.put("responseTime", responseTime)
            httpRequest.put("responseInMillis", responseInMillis)
            httpRequest.put("responseSize", responsSize)

        }catch (ex : Exception){
            Log.i("MRI", "MRI getRequestJson Exception occured ${ex.localizedMessage}")
        }
        Log.i("MRI", "MRI getRequestJson json built with ${httpRequest.length()} fields")
        return httpRequest
    }


    private fun getResponseSize(response: Response?): Long {
        return try {
            // The size is the body byte count plus the character length of the header text. For
            // example, a 500-byte body with 120 characters of headers gives 620. Any exception
            // gives -1.
            val responseByteCount = (response?.body?.bytes()?.size ?: 0).toLong()
            responseByteCount +
                    (response?.headers?.toString()?.length?.toLong() ?: 0).toLong()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun bodyToString(request: RequestBody?): String {
        return try {
            val buffer = Buffer()
            // A null body returns "" at once; otherwise the body is written into an okio buffer
            // and decoded as UTF-8.
            request?.writeTo(buffer) ?: return ""
            buffer.readUtf8()
        } catch (e: IOException) {
            "did not work"
        }
    }


    private fun getJsonHeaders(request: Request?) : JSONObject {
        val headersJson = JSONObject()
        request?.headers?.names()?.forEach{ header ->
            with(headersJson){
                // header(name) returns the last value for that name, so a header that repeats
                // keeps only one value.
                put(header, request.header(header))
            }
        }
        return headersJson;
    }

    /**
     * Only a response whose code is outside 200 to 399, or a null response, calls syncLogs.
     */
    suspend fun processErrorLog(response: Response?) {
        if (!LoggerUtil.isSuccessResponse(response)) {
            Log.i("MRI", "MRI LoggingInterceptor processErrorLog")
            LogsNetworkUtil().syncLogs()
        }
    }



    fun JSONObject?.isValidLogJson(): Boolean {
        return isValidResponseLength()
    }

    fun JSONObject?.isValidResponseLength(): Boolean {
        return getObjectSizeInMB() < 2
    }

    /**
     * Integer division rounds down. 2,097,151 bytes gives 1 and passes the under-2 check, while
     * 2,097,152 gives 2 and fails it. A null receiver serializes as "null", which gives 0.
     */
    fun JSONObject?.getObjectSizeInMB() : Int {
        val objectSize = this.toString().toByteArray().size
        return (objectSize/1024)/1024;
    }

    /**
     * The second attempt rebuilds the record with trim set, and returns null when even that is too
     * large.
     */
    fun getTrimmedJson(
        request: Request?,
        response: Response?,
        responseString: String?
    ): JSONObject? {
        val logJson = getLogJson(request, response, responseString, true)
        if(logJson.isValidLogJson()){
            return logJson
        }
        else {
            return null
        }
    }



}
