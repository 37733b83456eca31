/*
 * Builds GET request objects for the driver performance screen but does not send them. Both
 * methods follow the same path: a default builder for the URL, headers from Util.getHeaderMap, and
 * a response type, so the body is parsed into that class. driverId and timePeriod are placed into
 * the URL as given. The two methods differ only in the endpoint, the response class and the flag
 * passed to getHeaderMap.
 */
package com.ralvimex.drive.performance.repository

import android.content.Context
import com.ralvimex.drive.services.RydeCaptainNetworkBuilder
import com.ralvimex.drive.utilities.Util
import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

object PerformanceApiService {

    fun getPerformanceTimeRequest(context: Context, driverId: String): RequestPOJO<PerformanceTimePeriodResponse> {
        val builder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<PerformanceTimePeriodResponse>(
            HTTPRequestMethod.GET, "https://api.fleet-portal.example/api/driver/trips/count?driverId=${driverId}", context)
        builder.addHeaders(Util.getHeaderMap(context, false))
        return builder
            .addResponseTypeInstance(PerformanceTimePeriodResponse::class.java)
            .build() as RequestPOJO<PerformanceTimePeriodResponse>
    }

    fun getPerformanceDataRequest(context: Context, timePeriod: String, driverId: String): RequestPOJO<PerformanceDataModelClass> {
        val builder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<PerformanceDataModelClass>(
            HTTPRequestMethod.GET, "https://api.fleet-portal.example/api/driver/performance/$timePeriod?driverId=$driverId", context)
        builder.addHeaders(Util.getHeaderMap(context, true))
        return builder
            .addResponseTypeInstance(PerformanceDataModelClass::class.java)
            .build() as RequestPOJO<PerformanceDataModelClass>
    }
}
