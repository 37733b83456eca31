/*
 * Fetches performance figures and time-period data over the network and publishes the results
 * through LiveData. Each fetch runs its request on the io scheduler and delivers callbacks on the
 * main thread. Each subscription goes into one shared CompositeDisposable, which onCleared clears
 * so that no pending call reports back after the ViewModel is gone. Both fetches copy a refreshed
 * token from the response headers into shared preferences as the access token and post a
 * successful body to their own LiveData. Errors from both calls go to a single failure LiveData,
 * so an observer of it cannot tell which request failed.
 */
package com.ralvimex.drive.performance.ui

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.network.NetworkError
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.performance.network.RydeCaptainNetworkHeaderSingleObserver
import com.ralvimex.drive.performance.repository.PerformanceDataModelClass
import com.ralvimex.drive.performance.repository.PerformanceTimePeriodResponse
import com.ralvimex.drive.utilities.SharedPreference

import `in`.redbus.networkmodule.RequestPOJO

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PerformanceViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * Holds the token store that both header callbacks write into.
     */
    private val sharedPreference = SharedPreference(app)
    /**
     * Collects every request subscription so that all of them can be dropped together when the
     * ViewModel is cleared.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        // Clearing the container before the super call stops callbacks from writing into LiveData
        // after the screen is gone, and the container stays usable.
        disposables.clear()
        super.onCleared()
    }

    /**
     * Created on first access, and set only from main-thread callbacks, which the value setter of
     * LiveData requires.
     */
    val performanceResponse by lazy{ MutableLiveData<PerformanceDataModelClass>() }
    /**
     * Shared by both fetches, and a null error type is still posted here.
     */
    val performanceFailureResponse by lazy{ MutableLiveData<NetworkError.NetworkErrorType>() }
    val performanceTimeResponse by lazy{ MutableLiveData<PerformanceTimePeriodResponse>() }
    fun getPerformanceTimePeriodResponse(context: Activity, requestPOJO: RequestPOJO<PerformanceTimePeriodResponse>) {
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(requestPOJO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : RydeCaptainNetworkHeaderSingleObserver<PerformanceTimePeriodResponse>() {
                    override fun onCallSuccessWithHeaders(response: MutableMap<String, String>) {
                        // A missing or blank refreshed-token header leaves the stored access token
                        // unchanged, so only a non-empty value replaces it.
                        if (!response?.get(app.getString(R.string.x_refreshed_token))
                                .isNullOrBlank()) {
                            sharedPreference.putString(
                                app.getString(R.string.x_access_token), response?.get(
                                    app.getString(R.string.x_refreshed_token))
                            )
                            Log.d("TAGx-access-token", "onCallSuccessWithHeaders: access token refreshed")
                        }
                    }

                    override fun onCallSuccess(response: PerformanceTimePeriodResponse) {
                        // The setter is safe here only because observeOn moved this callback to
                        // the main thread.
                        performanceTimeResponse.value = response
                    }

                    override fun onNoInternet() {
                        app.showToast(app.getString(R.string.please_check_your_internet_connection_bh))
                    }

                    override fun onNetworkError(networkError: NetworkError.NetworkErrorType?) {
                        // Falls back to an empty toast text when either the error or its message
                        // is null.
                        app.showToast(networkError?.errorObject?.message ?: "")
                        performanceFailureResponse.value = networkError
                    }

                }))
    }
    fun getPerformanceDataResponse(
        requestPOJO: RequestPOJO<PerformanceDataModelClass>,
        timePeriod: String="lastThirtyDays"
    ){
        // Same pipeline as the time-period fetch, but it delivers a PerformanceDataModelClass into
        // performanceResponse.
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(requestPOJO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : RydeCaptainNetworkHeaderSingleObserver<PerformanceDataModelClass>() {
                    override fun onCallSuccessWithHeaders(response: MutableMap<String, String>) {
                        // Same rule as the time-period fetch: only a non-blank refreshed token
                        // overwrites the stored access token.
                        if (!response?.get(app.getString(R.string.x_refreshed_token))
                                .isNullOrBlank()) {
                            sharedPreference.putString(
                                app.getString(R.string.x_access_token), response?.get(
                                    app.getString(R.string.x_refreshed_token)))
                        }
                    }

                    override fun onCallSuccess(response: PerformanceDataModelClass) {
                        performanceResponse.value = response
                    }

                    override fun onNoInternet() {
                        app.showToast(app.getString(R.string.please_check_your_internet_connection_bh))
                    }

                    override fun onNetworkError(networkError: NetworkError.NetworkErrorType?) {
                        app.showToast(networkError?.errorObject?.message ?: "")
                        // Posts to the same failure LiveData as the time-period fetch.
                        performanceFailureResponse.value = networkError
                    }

                }))
    }
}
