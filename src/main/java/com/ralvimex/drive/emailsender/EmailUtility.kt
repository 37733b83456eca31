/*
 * Sends error-report mail through Emailer and builds the HTML body of that mail from a failed
 * request and its network error.
 */
package com.ralvimex.drive.emailsender

import android.content.Context

import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.utilities.SharedPreference

import `in`.redbus.networkmodule.RequestPOJO

import org.json.JSONObject

object EmailUtility {

    fun sendEmail(sub: String, body:String){
        Emailer.sendEmailFromGmail(sub, body)
    }

    /**
     * Response time is (currentTime - stored request_timestamp) / 1000 with integer division, so
     * 5400 ms after the stored time it prints 5s. The stored value must be numeric: the empty
     * default makes toLong throw NumberFormatException, and a null makes !! throw.
     */
    fun constructMailBody(requestPOJO: RequestPOJO<JSONObject>, networkErrorType: NetworkErrorType, context: Context, currentTime: Long): String{
        val sharedPreference =
                SharedPreference(context)
        val requestTimeStamp = sharedPreference.getString("request_timestamp", "")
        // Fields are separated with <br/> so the report shows as separate lines when the mail is
        // read as HTML.
        return "Request - <br/> App version : 3.23.3 <br/>url : ${requestPOJO.completeUrl} <br/>Response Time : ${(currentTime - requestTimeStamp!!.toLong())/1000}s <br/>headers : ${requestPOJO.headers} " +
                "<br/>request body : ${requestPOJO.requestJsonBody} <br/> <br/>Response - <br/> Api error code  : ${networkErrorType.getAPIErrorcode()} <br/>error object  : ${networkErrorType.errorObject} " +
                "<br/>status error code  : ${networkErrorType.statusErrorCode} <br/>error message  : ${networkErrorType.getErrorMessageOrDeafult(context)} <br/>error type  : $networkErrorType <br/>"
    }
}
