/*
 * Runs a prepared trip event request on the IO scheduler and publishes the parsed
 * JobStatusResponse through LiveData for the UI to observe. Network errors and lost connectivity
 * are shown as toasts rather than posted to LiveData, so observers see only successful replies.
 * Every subscription is held in a CompositeDisposable that is cleared with the ViewModel, which
 * drops any reply still in flight.
 */
package com.ralvimex.drive.jobstatus

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver

import `in`.redbus.networkmodule.RequestPOJO

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UpdateJobStatusViewModel(val app: Application) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()

    /**
     * Created on first access. LiveData keeps the last success, so an observer that subscribes
     * later still receives it.
     */
    val jobStatusResponse : MutableLiveData<JobStatusResponse> by lazy {
        MutableLiveData<JobStatusResponse>()
    }

    /**
     * Each call adds a new subscription and leaves earlier ones running, so overlapping calls post
     * their results in completion order.
     */
    fun getJobStatusResponse(request: RequestPOJO<JobStatusResponse>){
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JobStatusResponse>() {
                    override fun onCallSuccess(response: JobStatusResponse) {
                        // Assigning value directly works because observeOn moved delivery to the
                        // main thread.
                        jobStatusResponse.value = response
                    }

                    override fun onNetworkError(error : NetworkErrorType?) {
                        // A null error or a null message produces an empty string for the toast.
                        app.showToast(error?.errorObject?.message.orEmpty())
                    }
                    override fun onNoInternet() {
                        app.showToast(app.getString(R.string.please_check_your_internet_connection_bh))
                    }
                })
        )
    }

    override fun onCleared() {
        // Disposes all pending subscriptions so that no callback touches LiveData or shows a toast
        // after the ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }
}
