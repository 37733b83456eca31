package com.ralvimex.drive.network

import android.content.Context
import android.net.ConnectivityManager

import `in`.redbus.networkmodule.BaseDTO
import `in`.redbus.networkmodule.RequestPOJO
import `in`.redbus.networkmodule.utils.NetworkInterceptorChain

/**
 * Ends a request with NetworkError.NoInternetException while the device is offline, so the caller
 * gets onNoInternet instead of a failed call.
 */
class NetworkCheckInterceptor(private val context: Context) : NetworkInterceptorChain<Any?> {
    override fun interceptRequest(request: RequestPOJO<Any?>): RequestPOJO<Any?> {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            throw NetworkError.NoInternetException()
        }
        return request
    }

    override fun interceptResponse(response: BaseDTO<Any?>): BaseDTO<Any?> {
        return response
    }
}
