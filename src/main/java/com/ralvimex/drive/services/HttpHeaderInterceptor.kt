package com.ralvimex.drive.services

import android.content.Context

import com.ralvimex.drive.utilities.SharedPreference

import `in`.redbus.networkmodule.BaseDTO
import `in`.redbus.networkmodule.RequestPOJO
import `in`.redbus.networkmodule.utils.NetworkInterceptorChain

/**
 * Adds the driver's tokens to each request built by RydeCaptainNetworkBuilder, as ApiClient does
 * for the legacy gateway: AuthenticationToken (the SSO token) and Authorization. A header the
 * caller set is kept.
 */
class HttpHeaderInterceptor(private val context: Context) : NetworkInterceptorChain<Any?> {
    override fun interceptRequest(request: RequestPOJO<Any?>): RequestPOJO<Any?> {
        val preference = SharedPreference(context)
        val tokens = mapOf(
            "AuthenticationToken" to preference.getDeviceDetails("SSOToken", ""),
            "Authorization" to preference.getString("AuthorizationToken", "")
        )
        val headers = request.headers ?: HashMap<String, Any>().also { request.setHeader(it) }
        for ((name, value) in tokens) {
            if (!value.isNullOrEmpty() && !headers.containsKey(name)) headers[name] = value
        }
        return request
    }

    override fun interceptResponse(response: BaseDTO<Any?>): BaseDTO<Any?> {
        return response
    }
}
