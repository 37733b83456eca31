/*
 * Builds POST requests for two DriverAppService endpoints under AppConstants.DOMAINNAME, one for
 * job status updates and one for trip end. Both follow the same builder steps with the same header
 * map. Both type the response as a raw JSONObject rather than JobStatusResponse, so callers read
 * its fields by key. Each method returns the RequestPOJO for the caller to run.
 */
package com.ralvimex.drive.jobstatus

import android.content.Context

import com.ralvimex.drive.interfaces.AppConstants
import com.ralvimex.drive.services.RydeCaptainNetworkBuilder

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

import org.json.JSONObject

object UpdateJobStatusApiService {

    fun updateJobStatus(context: Context,
                        params: HashMap<String, Any>
    ): RequestPOJO<JSONObject> {
        // DOMAINNAME is joined to the path with no separator, so it must end with a slash to form
        // a valid URL.
        val path = AppConstants.DOMAINNAME + "DriverAppService.svc/UpdateJobStatusV2"
        val builder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(HTTPRequestMethod.POST, path, context, params)
        builder.addHeaders(headerMap)
        return builder.addResponseTypeInstance(JSONObject::class.java).build() as
                RequestPOJO<JSONObject>
    }

    /**
     * Differs from updateJobStatus only in the RACTripEndV3 path; params are passed through the
     * same way.
     */
    fun updateJobStatusTripEnd(context: Context,
        params: HashMap<String, Any>
    ): RequestPOJO<JSONObject> {
        val path = AppConstants.DOMAINNAME + "DriverAppService.svc/RACTripEndV3"
        val builder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(HTTPRequestMethod.POST, path, context, params)
        builder.addHeaders(headerMap)
        return builder.addResponseTypeInstance(JSONObject::class.java).build() as
                RequestPOJO<JSONObject>
    }

    /**
     * Rebuilt on each read, so every request gets a fresh map.
     */
    private val headerMap: HashMap<String, Any>
        private get() {
            val headerMap: HashMap<String, Any> = HashMap()
            headerMap["Content-Type"] = "application/x-www-form-urlencoded; charset=utf-8"
            headerMap["Content-Type"] = "application/json; charset=utf-8"
            return headerMap
        }
}
