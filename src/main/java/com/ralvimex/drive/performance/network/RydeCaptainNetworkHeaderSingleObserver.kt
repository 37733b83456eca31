package com.ralvimex.drive.performance.network

import com.ralvimex.drive.network.NetworkError.ErrorParser
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import `in`.redbus.networkmodule.BaseDTO
import io.reactivex.observers.DisposableSingleObserver

abstract class RydeCaptainNetworkHeaderSingleObserver<T> :
    DisposableSingleObserver<BaseDTO<T>>() {

    abstract fun onCallSuccessWithHeaders(stringStringMap: MutableMap<String, String>)
    abstract fun onCallSuccess(t: T)
    abstract fun onNetworkError(networkError: NetworkErrorType?)
    abstract fun onNoInternet()

    /**
     * A 2xx reply with a body goes to onCallSuccess typed, after the headers callback. Any other
     * reply below 400, including a 2xx with no body, passes responseasString cast to T instead;
     * when T is not String that cast fails and goes to onNetworkError, as replies of 400 and above
     * do.
     */
    override fun onSuccess(response: BaseDTO<T>) {
        if(response.httpStatusCode in 200..299 && response.response != null) {
            onCallSuccessWithHeaders(response.responseHeader)
            response.response?.let { onCallSuccess(it) }
        } else if (response.httpStatusCode < 400) {
            onCallSuccessWithHeaders(response.responseHeader)
            try {
                onCallSuccess(response.responseasString as T)
            } catch (e: ClassCastException) {
                onNetworkError(ErrorParser.getErrorType(response))
            }
        } else {
            onNetworkError(ErrorParser.getErrorType(response))
        }
    }

    /**
     * Only NO_INTERNET is routed to onNoInternet; every other parsed failure goes to
     * onNetworkError.
     */
    override fun onError(e: Throwable) {
        val errorType = ErrorParser.getErrorType(e)
        if (errorType === NetworkErrorType.NO_INTERNET) {
            onNoInternet()
        } else {
            onNetworkError(errorType)
        }
    }

}
