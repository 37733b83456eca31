/*
 * Sends an odometer reading to the server together with the device location and publishes the
 * outcome through updateOdometer. updateOdometerValue emits loading and checks location
 * permission. It then asks the fused location client for the last known location and passes the
 * coordinates on to callOdometerApi. That method builds the request, runs it on an IO thread, and
 * posts success or failure back on the main thread. Pending requests live in disposables and are
 * cleared when the view model is cleared.
 */
package com.ralvimex.drive.odometer

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.ralvimex.drive.driveraudit.ApiResponse
import com.ralvimex.drive.emailsender.Emailer
import com.ralvimex.drive.emailsender.JSONRequestBodyCreator
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.odometer.network.OdometerApiService
import com.ralvimex.drive.utilities.SharedPreference
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.json.JSONObject

class OdometerViewModel(val app : Application) : AndroidViewModel(app) {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Observed by the activity. It carries loading, success with the raw JSON response, or
     * failure.
     */
    val updateOdometer = MutableLiveData<ApiResponse<JSONObject>>()
    private var helper = Helper(app)
    private val disposables = CompositeDisposable()

    /**
     * Loading is set before the permission check, so a denied permission turns loading into
     * failure at once. Setting .value directly means this has to be called on the main thread.
     */
    fun updateOdometerValue(requestNo : String, readingType : String, reading: String){
        updateOdometer.value = ApiResponse.loading()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(app)
        // Either fine or coarse location permission is enough.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
        val lastLocation: Task<Location> = fusedLocationClient.lastLocation
        // If the client has no cached fix, the location is null and the request goes out with 0.0,
        // 0.0.
        lastLocation.addOnSuccessListener { location: Location? ->
            callOdometerApi(
                requestNo, readingType, reading,
                location?.latitude ?: 0.0 ,
                location?.longitude ?: 0.0
            )
        }.addOnFailureListener {
            // If the location lookup fails, the coordinates held in GpsdataElements are used
            // instead.
            callOdometerApi(
                requestNo,
                readingType,
                reading,
                GpsdataElements.latitude,
                GpsdataElements.longitude
            )
        }
        } else {
            updateOdometer.value = ApiResponse.failure(VolleyError("Location permission is not granted"))
        }
    }

    private fun callOdometerApi(requestNumber : String, readingType : String, reading: String, latitude: Double, longitude: Double) {
        val parameters = hashMapOf<String, Any>(
            "requestnumber" to requestNumber,
            "IMEINO" to helper.getIMEINO(),
            "lat" to latitude,
            "lon" to longitude,
            "reading_type" to readingType,
            "reading" to reading
        )

        val requestPOJO = OdometerApiService.updateOdometerValue(app,parameters)
        val shr = SharedPreference(app)
        // Records the send time as epoch milliseconds in text form under "request_timestamp",
        // before the request is subscribed.
        shr.putString("request_timestamp", Date().time.toString())

        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // updateOdometer.value can be set. Adding it to disposables lets onCleared drop it.
        disposables.add(RbNetworkRxAdapter.getResponseAsSingle(requestPOJO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                override fun onCallSuccess(response: JSONObject) {
                    updateOdometer.value = ApiResponse.success(response)
                }

                // Shows the error message, or a default text if there is none. It then emails a
                // report built from the request, the error and the current time, and emits
                // failure.
                override fun onNetworkError(networkErrorType: NetworkErrorType) {
                    app.showToast(networkErrorType.getErrorMessageOrDeafult(app) ?: "Unable to update odometer value. Please try again.")
                    Emailer.sendEmailFromGmail("Odometer api failure", JSONRequestBodyCreator.constructMailBody(requestPOJO,networkErrorType, app, Date().time
                    ))
                    updateOdometer.value = ApiResponse.failure(VolleyError(networkErrorType.getErrorMessageOrDeafult(app)))
                }

                // Shows a toast and emits failure. No email report is sent in this case.
                override fun onNoInternet() {
                    app.showToast("Please check the internet connection")
                    updateOdometer.value = ApiResponse.failure(VolleyError("Please check the internet connection"))
                }
            })
        )
    }

    /**
     * Clearing disposes any request still in flight, so its callbacks no longer update
     * updateOdometer.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
