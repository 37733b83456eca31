/*
 * Builds a POST request that reports a trip event to the partner trips endpoint, with the event
 * name as the last path segment and the params passed to the default builder. The returned
 * RequestPOJO is typed for JobStatusResponse, which getJobStatusResponse in
 * UpdateJobStatusViewModel takes and runs.
 */
package com.ralvimex.drive.jobstatus

import android.content.Context

import com.ralvimex.drive.services.RydeCaptainNetworkBuilder

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

object JobStatusApiService {

    fun updateJobStatus(context: Context,
                        params: HashMap<String, Any>,
                        event: String
    ): RequestPOJO<JobStatusResponse> {
        // Expects a value such as JobStatusEvents.ARRIVED, which gives a path ending in
        // /events/arrived.
        val path = "https://cabs.fleetapi.example/rydecaptain/api/partner/trips/events/$event"
        val builder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JobStatusResponse>(HTTPRequestMethod.POST, path, context, params)
        builder.addHeaders(headerMap)
        return builder.addResponseTypeInstance(JobStatusResponse::class.java).build() as
                RequestPOJO<JobStatusResponse>
    }

    /**
     * Rebuilt on each read, so every request gets its own fresh map.
     */
    private val headerMap: HashMap<String, Any>
        private get() {
            val headerMap: HashMap<String, Any> = HashMap()
            headerMap["Content-Type"] = "application/x-www-form-urlencoded; charset=utf-8"
            headerMap["Content-Type"] = "application/json; charset=utf-8"
            return headerMap
        }
}
