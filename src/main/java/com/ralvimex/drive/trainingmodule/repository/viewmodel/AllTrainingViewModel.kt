/*
 * Holds LiveData for a training list screen and runs two network requests through
 * RbNetworkRxAdapter: one loads the training list and one posts a training update. Each request is
 * subscribed on the IO scheduler and observed on the main thread, so the observers can set
 * LiveData with value rather than postValue. Success and network-error results are wrapped in
 * ApiResponse and pushed to the matching LiveData, and errors also show a toast. Both
 * subscriptions go into one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.ralvimex.drive.trainingmodule.repository.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.driveraudit.ApiResponse
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel

import `in`.redbus.networkmodule.RequestPOJO

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class AllTrainingViewModel(val app: Application): AndroidViewModel(app){

    /**
     * Receives the list result from getAllTrainingListModel. A no-internet outcome leaves it
     * unchanged, so observers get no value for that case.
     */
    val allTrainingListModel = MutableLiveData<ApiResponse<AllTrainingListModel>>()

    val trainingUpdateData = MutableLiveData<ApiResponse<JSONObject>>()
    /**
     * Starts false and is set to true only after a successful update. Nothing in this class resets
     * it.
     */
    val trainingUpdate = MutableLiveData<Boolean>(false)
    /**
     * Starts as "video", and no code in this class changes it.
     */
    val documentType = MutableLiveData<String>("video")

    /**
     * Collects both request subscriptions so onCleared can dispose them, and no callback writes
     * LiveData after the ViewModel is gone.
     */
    private val disposableContainer = CompositeDisposable()

    fun getAllTrainingListModel(requestPOJO: RequestPOJO<AllTrainingListModel>){

        val disposable = RbNetworkRxAdapter
            .getResponseAsSingle(requestPOJO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<AllTrainingListModel>() {

                override fun onCallSuccess(response: AllTrainingListModel) {
                    allTrainingListModel.value = ApiResponse.success(response)
                }

                override fun onNetworkError(networkErrorType: NetworkErrorType) {


                    // The failure is posted before the toast. When the server sent an error
                    // object, its message is shown, with a blank text if that message is null;
                    // otherwise a fixed message is shown.
                    allTrainingListModel.value = ApiResponse.failure(networkErrorType)
                    if(networkErrorType.errorObject != null)
                        app.showToast(networkErrorType.errorObject?.message ?: "" )
                    else
                        app.showToast(" No Training is available at this moment")
                }

                // Only a toast is shown here, and allTrainingListModel keeps its previous value.
                override fun onNoInternet() {
                    app.showToast(app.getString(R.string.please_check_your_internet_connection_bh))
                }

            })

        disposableContainer.add(disposable)

    }

    fun updateTrainingData(requestPOJO: RequestPOJO<JSONObject>){

        val disposable = RbNetworkRxAdapter
            .getResponseAsSingle(requestPOJO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {

                override fun onCallSuccess(response: JSONObject) {
                    trainingUpdateData.value = ApiResponse.success(response)
                    // The flag is set after trainingUpdateData, so an observer of the flag can
                    // already read the successful response.
                    trainingUpdate.value = true

                }

                override fun onNetworkError(networkErrorType: NetworkErrorType) {


                    trainingUpdateData.value = ApiResponse.failure(networkErrorType)
                    if(networkErrorType.errorObject != null)
                        app.showToast(networkErrorType.errorObject?.message ?: "" )
                    else
                        app.showToast("Training can't be updated")
                }

                // As with the list request, neither LiveData receives a value here.
                override fun onNoInternet() {
                    app.showToast(app.getString(R.string.please_check_your_internet_connection_bh))
                }

            })

        disposableContainer.add(disposable)

    }

    override fun onCleared() {
        // clear() disposes every pending request but leaves the container reusable. It runs before
        // super.onCleared().
        disposableContainer.clear()
        super.onCleared()
    }

}
