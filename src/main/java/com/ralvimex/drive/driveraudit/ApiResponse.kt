/*
 * Wraps a network call's result as a status string ("loading", "success" or "failure") with
 * optional data, a VolleyError and an error type. The constructor is private, so instances come
 * only from the companion factories.
 */
package com.ralvimex.drive.driveraudit

import com.android.volley.VolleyError
import com.ralvimex.drive.network.NetworkError.NetworkErrorType

class ApiResponse<T> private constructor(val status: String, val data: T? = null , val error : VolleyError = VolleyError() , val type: NetworkErrorType = NetworkErrorType.CONNECTIVITY_ERROR){



    companion object {

        /**
         * Only this factory sets type; all the others keep CONNECTIVITY_ERROR and the empty
         * default VolleyError unless they pass one.
         */
        fun<T> failure(errorData: NetworkErrorType): ApiResponse<T> =  ApiResponse("failure" , null , type = errorData)

        fun <T> loading(): ApiResponse<T> =  ApiResponse("loading" , null)

        fun<T> loading(data:T?): ApiResponse<T> =  ApiResponse("loading" , data)

        fun <T> success(data: T): ApiResponse<T> =  ApiResponse("success" , data)

        fun <T> failure(errorData: VolleyError): ApiResponse<T> =  ApiResponse("failure" , null , errorData)

        fun <T> failure(data: T?): ApiResponse<T> =  ApiResponse("failure" , data)

    }
}
