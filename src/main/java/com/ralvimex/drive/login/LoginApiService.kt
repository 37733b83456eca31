/*
 * Builds POST request objects for driver login, vendor details and phone/OTP login, each through
 * the shared default request builder. Every method adds the same header map, registers a response
 * class for parsing, and casts the built result to the typed RequestPOJO. The methods return the
 * built requests and none of them reads a response. No state is kept between calls, because the
 * headers are rebuilt on each access.
 */
package com.ralvimex.drive.login

import android.content.Context

import com.ralvimex.drive.interfaces.AppConstants
import com.ralvimex.drive.login.model.LoginRequest
import com.ralvimex.drive.login.model.LoginResponse
import com.ralvimex.drive.login.model.verifyOtp.VerifyOtpRequest
import com.ralvimex.drive.login.model.verifyOtp.VerifyOtpResponse
import com.ralvimex.drive.services.RydeCaptainNetworkBuilder

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

import org.json.JSONObject

object LoginApiService {
    /**
     * The caller's params go to the builder unchanged. The URL is the configured domain followed
     * by the DriverLoginV2 service path.
     */
    fun getLoginApiRequest(
        context: Context,
        params: HashMap<String, Any>
    ): RequestPOJO<JSONObject> {
        val httpMethodType = HTTPRequestMethod.POST
        val loginUrl = AppConstants.DOMAINNAME + "DriverAppService.svc/DriverLoginV2"
        val defaultRequestBuilder =
            RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(httpMethodType, loginUrl, context, params)
        defaultRequestBuilder.addHeaders(headerMap)
        val driverLoginOutput = JSONObject()
        // Registering JSONObject as the response type gives the caller raw JSON. The cast matches
        // the declared return type.
        return defaultRequestBuilder.addResponseTypeInstance(JSONObject::class.java).build() as RequestPOJO<JSONObject>
    }

    /**
     * Built the same way as getLoginApiRequest; only the VendorDetails service path differs.
     */
    fun getVendorDetailsRequest(
        context: Context,
        params: HashMap<String, Any>
    ): RequestPOJO<JSONObject> {
        val httpMethodType = HTTPRequestMethod.POST
        val loginUrl = AppConstants.DOMAINNAME + "DriverAppService.svc/VendorDetails"
        val defaultRequestBuilder =
            RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(httpMethodType, loginUrl, context, params)
        defaultRequestBuilder.addHeaders(headerMap)
        val driverLoginOutput = JSONObject()
        return defaultRequestBuilder.addResponseTypeInstance(JSONObject::class.java).build() as RequestPOJO<JSONObject>
    }

    private val headerMap: java.util.HashMap<String, Any>
        /**
         * A new map is created on every access, so no request shares a header map with another.
         * Both puts use the same key, so the second value replaces the first and only the JSON
         * content type is sent.
         */
        private get() {
            val headerMap = HashMap<String, Any>()
            headerMap["Content-Type"] = "application/x-www-form-urlencoded; charset=utf-8"
            headerMap["Content-Type"] = "application/json; charset=utf-8"
            return headerMap
        }


    /**
     * Params are null here. The mobile number goes in a LoginRequest body with a fixed country
     * code, and the reply is parsed as LoginResponse.
     */
    fun LoginWithMobileNo(context: Context, mobileNo: String): RequestPOJO<LoginResponse> {
        val defaultRequestBuilder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<LoginResponse>(
            HTTPRequestMethod.POST,
            AppConstants.LOGIN_URL, context, null
        )
        defaultRequestBuilder.addHeaders(headerMap)
            .addRequestBody(LoginRequest("+91", mobileNo))
        return defaultRequestBuilder.addResponseTypeInstance(LoginResponse::class.java).build() as RequestPOJO<LoginResponse>
    }

    fun LoginWithOtpVerification(context: Context,mobileNo: String,otp: String,vehicleNo: String): RequestPOJO<VerifyOtpResponse> {
        val defaultRequestBuilder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<VerifyOtpResponse>(
            HTTPRequestMethod.POST,
            "https://accounts.login-service.example/api/v2/login?continue=https://driver-portal.example/:agreement=true", context, null
        )
        // The body's constructor receives the country code, the OTP and then the mobile number, in
        // that positional order. The reply is parsed as VerifyOtpResponse.
        defaultRequestBuilder.addHeaders(headerMap).addRequestBody(VerifyOtpRequest("+91",otp,mobileNo))
        return defaultRequestBuilder.addResponseTypeInstance(VerifyOtpResponse::class.java).build() as RequestPOJO<VerifyOtpResponse>

    }
}
