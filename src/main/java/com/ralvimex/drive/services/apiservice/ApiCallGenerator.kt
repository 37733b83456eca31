/*
 * Builds one Retrofit client for each instance and uses it to start file downloads. The retrofit
 * property initializer runs before the init block, so gerritAPI is always created from a client
 * that is already built. Every request first passes an interceptor that reads SESSION_ID from
 * shared preferences and sends it as the auth_token header, then a body-level logger that hides
 * that header.
 */
package com.ralvimex.drive.services.apiservice

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.utilities.SharedPreference

class ApiCallGenerator {

    private val retrofit: Retrofit = retrofitsetUp()
    private val gerritAPI: APIService

    init {
        gerritAPI = retrofit.create(APIService::class.java)
    }

    suspend fun downloadFile(url: String?, fileDownloadCallback: Callback<ResponseBody?>?) {
        val call: Call<ResponseBody?>? = gerritAPI.downloadFileWithDynamicUrlSync(url)
        // enqueue returns at once and the callback receives the result later, so this suspend
        // function does not wait for the download; a null call means the callback is never
        // invoked.
        call?.enqueue(fileDownloadCallback)
    }

    private fun retrofitsetUp(): Retrofit {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Replaces the session value with a placeholder in logged output.
        logging.redactHeader("auth_token")
        val httpClient = OkHttpClient.Builder()
            // Attaches the stored session id to every request
            .addInterceptor(Interceptor.invoke {
                val request = it.request().newBuilder()
                // Reading the value for each request means a changed session id takes effect
                // without rebuilding the client, and a missing one is sent as an empty header.
                val accessToken = SharedPreference(MyApplication.getInstance()).getString("SESSION_ID", "")
                val finalRequest =
                    request.addHeader("auth_token", "$accessToken").build()
                it.proceed(finalRequest)
            })
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .retryOnConnectionFailure(true)

        val mHttpLoggingInterceptor = HttpLoggingInterceptor()
        mHttpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        val mOkHttpClient = httpClient.build()

        return Retrofit.Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(mOkHttpClient)
            .build()
    }
}
