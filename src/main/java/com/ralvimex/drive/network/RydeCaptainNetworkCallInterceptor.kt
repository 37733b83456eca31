/*
 * Request and response hook for the network module. Before sending, it makes sure the request
 * carries a header map, either merging into the existing one or setting a new HashMap. Responses
 * pass through unchanged.
 */
package com.ralvimex.drive.network

import `in`.redbus.networkmodule.BaseDTO
import `in`.redbus.networkmodule.RequestPOJO
import `in`.redbus.networkmodule.utils.NetworkInterceptorChain

class RydeCaptainNetworkCallInterceptor<T>: NetworkInterceptorChain<T> {
    override fun interceptRequest(request: RequestPOJO<T>): RequestPOJO<T> {
        val headers=HashMap<String,Any>()
        val currentHeaders = request.headers
        if (currentHeaders != null) {
            currentHeaders.putAll(headers)
        } else {
            request.setHeader(headers)
        }
        return request
    }

    override fun interceptResponse(response: BaseDTO<T>): BaseDTO<T> {
      return response
    }
}
