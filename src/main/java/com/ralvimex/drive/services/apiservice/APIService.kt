/*
 * Declares a Retrofit GET whose target comes from the @Url argument and is resolved against the
 * base URL for each call.
 */
package com.ralvimex.drive.services.apiservice

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface APIService {

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String?): Call<ResponseBody?>?

}
