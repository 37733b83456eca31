/*
 * Runs two login network calls off the main thread and passes their outcomes to observers through
 * two LiveData fields. sendLoginRequest writes a Response to isOtpSentSuccessfully, and
 * performLogin writes an OtpVerifiedResponse to otpVerificationResult. A missing result, an error
 * message or a network failure is turned into a value built with false. Both methods add their
 * subscriptions to one CompositeDisposable, and onCleared clears it so no callback runs after the
 * ViewModel ends.
 */
package com.ralvimex.drive.login.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralvimex.drive.login.LoginApiService
import com.ralvimex.drive.login.model.LoginResponse
import com.ralvimex.drive.login.model.Response
import com.ralvimex.drive.login.model.verifyOtp.OtpVerifiedResponse
import com.ralvimex.drive.login.model.verifyOtp.VerifyOtpResponse
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginViewmodel : ViewModel() {

    val isOtpSentSuccessfully = MutableLiveData<Response>()
    val otpVerificationResult = MutableLiveData<OtpVerifiedResponse>()

    /**
     * Shared by both methods, and every subscription they start is added here.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }


    fun sendLoginRequest(mobileNo: String, context: Context) {

        val customRequest = LoginApiService.LoginWithMobileNo(context, mobileNo)

        // The request runs on the IO scheduler, and results are observed on the main thread
        // because LiveData's setValue must be called there.
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(customRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<LoginResponse>() {
                    override fun onCallSuccess(response: LoginResponse?) {
                        // A null reply or a null Response gives Response(false, message), using an
                        // empty string when there is no error message; for example, a null reply
                        // gives Response(false, "").
                        isOtpSentSuccessfully.value = response?.Response ?: Response(false, response?.Error?.ErrorMsg ?: "")

                        // A non-empty error message overrides the received response
                        if (response?.Response != null && response!!.Error?.ErrorMsg
                                .isNullOrEmpty().not()
                        ) {
                            // Setting value twice dispatches twice, so active observers may see
                            // the received Response and then this failure.
                            isOtpSentSuccessfully.value = Response(
                                false,
                                response!!.Error?.ErrorMsg
                            )
                        }

                    }

                    override fun onNetworkError(type: NetworkErrorType) {

                        // The error type is ignored, and every kind of network error maps to this
                        // one message.
                        isOtpSentSuccessfully.value = Response(false, "network error")
                    }

                    override fun onNoInternet() {
                        isOtpSentSuccessfully.value = Response(false, "Please check the internet connection")
                    }

                })
        )


    }


    fun performLogin(otp: String, mobileNo: String, vehicleNo: String, context: Context) {

        val customRequest = LoginApiService.LoginWithOtpVerification(context, mobileNo, otp, vehicleNo)

        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(customRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    RydeCaptainNetworkCallSingleObserver<VerifyOtpResponse>() {
                    override fun onCallSuccess(response: VerifyOtpResponse?) {
                        // Without a Response the result has no session id, Success false and the
                        // error message, which is null when Error is also null.
                        otpVerificationResult.value =
                            response?.Response ?: OtpVerifiedResponse(
                                null,
                                false,
                                response?.Error?.ErrorMsg
                            )
                    }

                    override fun onNetworkError(type: NetworkErrorType) {

                        // A network failure yields a false result with no session id and no
                        // message.
                        otpVerificationResult.value = OtpVerifiedResponse(null, false, null)
                    }

                    override fun onNoInternet() {
                    }

                })
        )


    }
}
