/*
 * Produces RequestPOJO builders that already carry a header interceptor and an optional request
 * body. The public method forwards straight to the private one, and callers can add more settings
 * before building.
 */
package com.ralvimex.drive.services

import android.content.Context

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

import java.util.HashMap

object RydeCaptainNetworkBuilder {

    fun <T> getDefaultRequestBuilder(
        requestType: HTTPRequestMethod,
        url: String,
        context: Context,
        map: HashMap<String, Any>? = null
    ): RequestPOJO.Builder<T> {
        return getRequestBuilder<T>(requestType, url, context, map);
    }

    private fun <T> getRequestBuilder(
        method: HTTPRequestMethod,
        url: String,
        context: Context,
        map: HashMap<String, Any>?
    ): RequestPOJO.Builder<T> {
        // A new interceptor is made from the given context for each builder, so no interceptor
        // state is shared between requests.
        val httpHeaderInterceptor =
            HttpHeaderInterceptor(
                context
            )
        val builder = RequestPOJO.Builder<T>(method, url)
        builder.addInterceptor(httpHeaderInterceptor)
        builder.addRequestBody(map)

        return builder
    }

}
