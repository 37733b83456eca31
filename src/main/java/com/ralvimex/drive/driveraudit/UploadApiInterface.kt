/*
 * Declares a Retrofit service that posts one file as a multipart request along with extra text
 * parts. The companion invoke builds the service, so callers can write UploadApiInterface(). The
 * timeout is read from Firebase Remote Config each time a service is built, so a changed value
 * only affects services created later.
 */
package com.ralvimex.drive.driveraudit

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface UploadApiInterface {
    @Multipart
    @POST("/driver-app/api/partner/file/upload")
    fun uploadImage(@PartMap map: Map<String,String>,
                    @Part file: MultipartBody.Part,
                    @Part("desc") descRequestBody: RequestBody): Call<Any>

     companion object { operator fun invoke(): UploadApiInterface {
        // The same number of seconds is used for read, connect and write. An unset Remote Config
        // long reads as 0, which OkHttp treats as no timeout.
        val timeOut = FirebaseRemoteConfig.getInstance().getLong("audit_upload_timeout_seconds")
        val okHttpClient = OkHttpClient()
                .newBuilder().readTimeout(timeOut, TimeUnit.SECONDS).connectTimeout(timeOut, TimeUnit.SECONDS).writeTimeout(timeOut,TimeUnit.SECONDS)
        val retrofit = Retrofit.Builder()
                .baseUrl("https://upload-api.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build()
        return  retrofit.create(UploadApiInterface::class.java)
    } }
}
