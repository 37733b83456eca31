/*
 * Wraps ApiCallGenerator's file download, turning its Retrofit callback into a single lambda call
 * with the response body.
 */
package com.ralvimex.drive.trainingmodule.repository

import com.ralvimex.drive.services.apiservice.ApiCallGenerator

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrainingRepositoryImpl {
    private val apiCallGenerator = ApiCallGenerator()

    suspend fun downloadInvoiceAsCSV(
        url: String,
        callback: (responseBody: ResponseBody) -> Unit
    ) {
        apiCallGenerator.downloadFile(url, object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // The lambda runs only for a successful status with a non-null body; other
                // responses and failures never call it, so the caller gets no result in those
                // cases.
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback(it)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }

        })
    }
}
