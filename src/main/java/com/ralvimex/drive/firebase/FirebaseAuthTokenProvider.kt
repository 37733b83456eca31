/*
 * Fetches a token from the backend with a GET request and hands its "token" field to
 * FirebaseDBAuthenticator for Firebase sign-in. Each call builds its own request, tags it with a
 * freshly generated UUID header and subscribes once. The network work runs on the IO scheduler and
 * the result arrives on the main thread. A lifecycle callback tied to the calling activity
 * disposes the subscription if that activity is destroyed first, and doFinally removes the
 * callback once the call ends either way.
 */
package com.ralvimex.drive.firebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.services.RydeCaptainNetworkBuilder

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

object FirebaseAuthTokenProvider {

    fun makeApiCallToGetNewAuthToken(activity: Activity) {

        val firebaseAuthRequest = getFirebaseAuthRequest(activity)
        val uuId = FirebaseUtility.getUUID()
        firebaseAuthRequest.headers["uuid"] = uuId
        // Each call gets its own disposable, so destroying one activity cancels only the request
        // started from it.
        val disposable = CompositeDisposable()
        val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                // The check uses identity (===), so destroying any other activity in the
                // application leaves this request running.
                if (destroyed === activity) disposable.dispose()
            }
            override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityResumed(resumed: Activity) {}
            override fun onActivityPaused(paused: Activity) {}
            override fun onActivityStopped(stopped: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
        }
        // The callback is registered before subscribing, so it also sees a destruction that
        // happens while the request is still in flight.
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // doFinally also runs when the subscription is disposed, so the callback is removed both
        // after a normal finish and after cancellation, and the application stops holding the
        // activity. observeOn puts the success handler on the main thread, where callFirebaseAuth
        // attaches its listener.
        disposable.add(RbNetworkRxAdapter.getResponseAsSingle<JSONObject>(firebaseAuthRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks) }
            .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                override fun onCallSuccess(response: JSONObject) {

                    // JSONObject.getString throws JSONException if the response has no "token"
                    // key.
                    val authToken = response.getString("token")
                    FirebaseDBAuthenticator.callFirebaseAuth(authToken, activity)
                }

                override fun onNetworkError(networkErrorType: NetworkErrorType) {
                }

                override fun onNoInternet() {
                }

            }))
    }

    /**
     * The default builder is given the GET method and the context, then the headers from
     * getHeaderMap, and the built request is cast to the JSONObject-typed request.
     */
    private fun getFirebaseAuthRequest(context: Context): RequestPOJO<JSONObject> {

        val builder =
            RydeCaptainNetworkBuilder.getDefaultRequestBuilder<JSONObject>(
                HTTPRequestMethod.GET,
                "https://api.example/bushire/api/client/api/auth/fb_refresh_token",
                context
            )
        builder.addHeaders(getHeaderMap(context))

        return (builder.addResponseTypeInstance(JSONObject::class.java).build() as RequestPOJO<JSONObject>)
    }

    private fun getHeaderMap(context: Context): HashMap<String, Any> {
        val header = HashMap<String, Any>()
        header["Content-Type"] =
            "application/x-www-form-urlencoded; charset=utf-8"
        header["Content-Type"] = "application/json; charset=utf-8"
        // The "deviceid" header value comes from Helper(context).getIMEINO().
        header["deviceid"] = Helper(context).getIMEINO()

        return header
    }
}
