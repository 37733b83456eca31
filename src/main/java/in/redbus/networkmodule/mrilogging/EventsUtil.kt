/*
 * Uploads locally stored UX events to the log endpoint and then removes them from the local store.
 * syncEvents reads every row from LogDatabase's events DAO and hands them to getLogRequestBuilder.
 * getLogRequestBuilder uses getArrayRequestBody to parse each row's JSON, wraps the result with
 * session and locale fields from ConfigProvider.logConfig, and builds a POST request. When the
 * response is a 2xx, the rows that were sent are deleted. If the stored rows cannot be read
 * because a blob is too large, the whole table is cleared instead.
 */
package `in`.redbus.networkmodule.mrilogging

import android.database.sqlite.SQLiteBlobTooBigException
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.HttpRequestFactory
import `in`.redbus.networkmodule.NetworkClientPropertyBuilder
import `in`.redbus.networkmodule.NetworkManagerImpl
import `in`.redbus.networkmodule.RequestPOJO
import `in`.redbus.networkmodule.config.ConfigProvider
import `in`.redbus.networkmodule.mrilogging.database.entity.UxEventsEntity
import `in`.redbus.tintin.loginspector.storage.LogDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.HashMap

class EventsUtil {

    suspend fun syncEvents() {
        // Returns silently, reading and deleting nothing, when the singleton is not a
        // NetworkManagerImpl or has no application context yet.
        val networkManagerImpl = NetworkManagerImpl.getInstance() as? NetworkManagerImpl ?: return
        val application = networkManagerImpl.provideApplicationContext() ?: return
        try {
            // Loads all rows in one read, so a single oversized row makes getAll throw
            // SQLiteBlobTooBigException, which is handled below.
            val eventLogs = LogDatabase.invoke(application).EventsLogDao().getAll()
            Log.i("MRI ", "MRI Events syncLogs logs count : " + eventLogs.size)
            if (eventLogs.isEmpty())
                return
            // Only the events sent are removed, once the endpoint has taken them; a failed upload
            // keeps them, and events stored meanwhile wait for the next sync.
            val requestBuilder = getLogRequestBuilder(eventLogs)
            HttpRequestFactory.request(requestBuilder) { response ->
                Log.i("MRI", "MRI Events request completed")
                response.error?.let {
                }
                // Statuses 200 to 299 (for example 204) trigger deletion, while 301 or 500 keep
                // the rows. The delete runs in a new IO-dispatcher scope that syncEvents does not
                // wait for.
                if (response.httpStatusCode in 200..299) CoroutineScope(Dispatchers.IO).launch { LogDatabase.invoke(application).EventsLogDao().delete(eventLogs) }
            }
        } catch (e: SQLiteBlobTooBigException) {
            // Stored events can no longer be read, so drop them
            LogDatabase.invoke(application).EventsLogDao().deleteAll()
        }
    }

    /**
     * Builds a body holding one map whose Payload carries all the events. For example, two rows
     * give [{Type, MriId, Country, Curr, Lang, Payload:[e1, e2]}].
     */
    suspend fun getLogRequestBuilder(
        data: List<UxEventsEntity>?
    ): RequestPOJO<Any>? {
        val postBodyObject = getArrayRequestBody(data)

        val headers: MutableMap<String, Any?> = HashMap()
        // Writing a key that already exists in the HashMap replaces the earlier value, so each
        // header name is sent once.
        headers["logApi"] = true
        val configProvider = ConfigProvider
        headers["Ga-clientid"] = configProvider.logConfig.gaClientId
        headers["Ga-sessionId"] = configProvider.logConfig.gaSessionId
        headers["MriSessionId"] = configProvider.logConfig.mriSessionId
        headers["EventSource"] = configProvider.logConfig.eventSource
        headers["appversion"] = configProvider.logConfig.appversion
        headers["AppVersionCode"] = configProvider.logConfig.appVersionCode
        headers["MriSessionId"] = configProvider.logConfig.mriSessionId
        headers["OSVersion"] = configProvider.logConfig.oSVersion
        headers["Country"] = configProvider.logConfig.country
        headers["SelectedCurrency"] = configProvider.logConfig.selectedCurrency
        headers["Language"] = configProvider.logConfig.language
        headers["Ga-clientid"] = configProvider.logConfig.gaClientId

        val request: MutableMap<String, Any?> = HashMap()
        request["Type"] = "UX Events"
        request["MriId"] = configProvider.logConfig.mriSessionId
        request["Country"] = configProvider.logConfig.country
        request["Curr"] = configProvider.logConfig.selectedCurrency
        request["Lang"] = configProvider.logConfig.language
        request["Payload"] = postBodyObject

        val postBody: MutableList<Any> = ArrayList()
        postBody.add(request)

        val networkClientProperty = NetworkClientPropertyBuilder("MRI-REQUEST", null)

        return RequestPOJO.Builder<Any?>(
            HTTPRequestMethod.POST,
            configProvider.logConfig.logEndPoint
        ).addResponseTypeInstance(Any::class.java)
            .addRequestBody(postBody)
            .addHeaders(headers).setNetworkClientProperty(networkClientProperty).build() as? RequestPOJO<Any>
    }

    /**
     * A null list yields an empty array. Malformed eventsJson makes Gson throw, and only
     * SQLiteBlobTooBigException is caught in syncEvents, so that error propagates out.
     */
    suspend fun getArrayRequestBody(data: List<UxEventsEntity>?): ArrayList<JsonObject> {
        val array = arrayListOf<JsonObject>()
        data?.let {
            for (ux in data) {
                array.add(Gson().fromJson(ux.eventsJson, JsonObject::class.java))
            }
        }
        return array
    }
}
