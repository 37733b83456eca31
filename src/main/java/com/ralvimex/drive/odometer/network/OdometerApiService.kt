/*
 * Builds a POST request that sends odometer event parameters to the trips endpoint, with headers
 * from getHeaderMap and a JSONObject response type. It returns the built RequestPOJO for the
 * caller to run.
 */
package com.ralvimex.drive.odometer.network

import android.content.Context
import com.ralvimex.drive.services.RydeCaptainNetworkBuilder
import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO
import org.json.JSONObject

object OdometerApiService {

    /**
     * params becomes the request map; the result is cast to RequestPOJO<JSONObject>.
     */
    fun updateOdometerValue(context: Context, params: HashMap<String, Any>): RequestPOJO<JSONObject> {
        val url = "https://api.example/captain/api/partner/trips/events/odometer"
        val requestBuilder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(
            requestType = HTTPRequestMethod.POST,
            context = context,
            url = url,
            map = params
        )

        requestBuilder.addHeaders(this.getHeaderMap())
        val response = JSONObject()
        return requestBuilder.addResponseTypeInstance(JSONObject::class.java).build() as RequestPOJO<JSONObject>
    }


    /**
     * Both assignments use the same key, so the map holds the JSON content type.
     */
    private fun getHeaderMap(): HashMap<String, Any> {
        val headersMap = HashMap<String, Any>()
        headersMap["Content-Type"] = "application/x-www-form-urlencoded; charset=utf-8"
        headersMap["Content-Type"] = "application/json; charset=utf-8"
        return headersMap
    }


}
