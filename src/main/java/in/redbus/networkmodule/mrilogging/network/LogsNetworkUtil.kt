/*
 * Uploads every stored log row to the configured log endpoint in one POST and removes the uploaded
 * rows after a 2xx reply. syncLogs reads the logs table, getLogRequestBuilder adds headers from
 * the log configuration, and getArrayRequestBody parses each row's logJson into one element of the
 * array body. The delete is launched on an IO coroutine from the response callback and not
 * awaited, so syncLogs can return before rows are removed. A read failure from an oversized row
 * clears the whole table.
 */
package `in`.redbus.networkmodule.mrilogging.network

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
import `in`.redbus.networkmodule.mrilogging.database.entity.LogEntity
import `in`.redbus.tintin.loginspector.storage.LogDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogsNetworkUtil {

    suspend fun syncLogs() {
        // Without the concrete manager and its application context there is no database to open,
        // so the sync quietly does nothing.
        val networkManagerImpl =
            NetworkManagerImpl.getInstance() as? NetworkManagerImpl ?: return
        val applicationContext =
            networkManagerImpl.provideApplicationContext() ?: return
        try {
            // Loads the whole table at once; a row too large for a cursor window throws
            // SQLiteBlobTooBigException, handled below.
            val logs: List<LogEntity> = LogDatabase(applicationContext).LogDao().getAll()
            Log.i("MRI ", "MRI LogsNetworkUtil syncLogs logs count : " + logs.size)
            // An empty table sends no request.
            if (logs.isNotEmpty()) {
                val db = LogDatabase(applicationContext)
                // Only the rows sent are removed, once the endpoint has taken them; a failed
                // upload keeps them, and rows stored meanwhile wait for the next sync.
                HttpRequestFactory.request(getLogRequestBuilder(logs)) { response ->
                    Log.i("MRI", "MRI LogsNetworkUtil request completed")
                    val error = response.error
                    // Success means status 200 to 299 inclusive, so a 304 or 500 leaves the rows
                    // in place for a later sync.
                    if (response.httpStatusCode in 200..299) CoroutineScope(Dispatchers.IO).launch { db.LogDao().delete(logs) }
                }
            }
        } catch (e: SQLiteBlobTooBigException) {
            // Stored logs can no longer be read, so drop them
            val db = LogDatabase(applicationContext)
            db.LogDao().deleteAll()
        }
    }

    suspend fun getLogRequestBuilder(logs: List<LogEntity>): RequestPOJO<Any>? {
        // Construct Headers
        val arrayRequestBody: java.util.ArrayList<JsonObject> = getArrayRequestBody(logs)
        val headerMap = HashMap<String, Any>()
        // Marks the request as a log call; the other headers are read from the log configuration
        // when the request is built.
        headerMap["logApi"] = true
        headerMap["Ga-clientid"] = ConfigProvider.getLogConfig().getGaClientId()
        headerMap["Ga-sessionId"] = ConfigProvider.getLogConfig().getGaSessionId()
        headerMap["MriSessionId"] = ConfigProvider.getLogConfig().getMriSessionId()
        headerMap["EventSource"] = ConfigProvider.getLogConfig().getEventSource()
        headerMap["appversion"] = ConfigProvider.getLogConfig().getAppversion()
        headerMap["AppVersionCode"] = ConfigProvider.getLogConfig().getAppVersionCode()
        headerMap["MriSessionId"] = ConfigProvider.getLogConfig().getMriSessionId()
        headerMap["OSVersion"] = ConfigProvider.getLogConfig().getOSVersion()
        headerMap["Country"] = ConfigProvider.getLogConfig().getCountry()
        headerMap["SelectedCurrency"] = ConfigProvider.getLogConfig().getSelectedCurrency()
        headerMap["Language"] = ConfigProvider.getLogConfig().getLanguage()
        headerMap["Ga-clientid"] = ConfigProvider.getLogConfig().getGaClientId()

        // The safe cast gives null if the built object is not a RequestPOJO.
        return RequestPOJO.Builder<Any>(
            HTTPRequestMethod.POST, ConfigProvider.getLogConfig().getLogEndPoint()
        ).addResponseTypeInstance(Any::class.java)
            .addRequestBody(arrayRequestBody)
            .addHeaders(headerMap)
            .setNetworkClientProperty(NetworkClientPropertyBuilder("MRI-REQUEST", null))
            .build() as? RequestPOJO<Any>
    }

    suspend fun getArrayRequestBody(logs: List<LogEntity>?): ArrayList<JsonObject> {
        val arrayJson = ArrayList<JsonObject>()
        // A null list yields an empty array body.
        if (logs != null) {
            for (log in logs) {
                // A new Gson parses each row, and a malformed logJson throws, which fails the
                // whole batch.
                val eventJsonObject: JsonObject = Gson().fromJson(log.logJson, JsonObject::class.java)
                arrayJson.add(eventJsonObject)
            }
        }
        return arrayJson
    }
}
