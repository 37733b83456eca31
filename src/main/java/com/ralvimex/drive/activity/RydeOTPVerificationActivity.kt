/*
 * Runs the OTP step of driver sign-in: it gathers a four-digit code from four single-character
 * fields, or lets the driver verify by missed call instead, and then runs a chain of server calls
 * that ends on the home screen. Either verification path ends in getVendorDetails, which parses
 * the vendor record and calls processLogin. processLogin posts the login packet, and
 * processLoginResponse saves the returned driver, vehicle and shift data, fires analytics events
 * and stores the shift. The shift-storage callback then starts tracking and opens the next screen.
 * The Rx subscriptions share one CompositeDisposable that is cleared in onDestroy, and a
 * CountDownTimer controls when resending the OTP is offered.
 */
package com.ralvimex.drive.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.belnonor.verification.VerificationListener
import com.belnonor.verification.contracts.VerificationFailed
import com.belnonor.verification.contracts.VerificationStart
import com.belnonor.verification.contracts.VerificationSuccess
import com.belnonor.verification.exceptions.VerificationAlreadyInProgressException
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.emailsender.EmailUtility
import com.ralvimex.drive.emailsender.Emailer
import com.ralvimex.drive.emailsender.JSONRequestBodyCreator
import com.ralvimex.drive.belnonor.MissedCallVerification
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.FireBaseIdGenerator
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.helper.OneSignalIdGenerator
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.hideKeyboard
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.login.LoginApiService
import com.ralvimex.drive.login.viewmodel.LoginViewmodel
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.model.PlaceholderContents
import com.ralvimex.drive.model.ShiftDetails
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.services.TrackingService
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.UpcomingTripDetails
import com.ralvimex.drive.utilities.Util
import com.ralvimex.drive.utilities.callsignInErrorEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.UUID
import org.json.JSONObject

class RydeOTPVerificationActivity : AppCompatActivity(), VerificationListener {

    /**
     * The setter is private, so only this activity assigns it. It is set first thing in onCreate,
     * and the later helper!! calls rely on that.
     */
    var helper: Helper? = null
        private set
    /**
     * Two SharedPreference objects are built on the same context: preference handles flags and
     * driver data, and sharedPreference holds only the session token written after OTP success.
     */
    lateinit var preference: SharedPreference
    /**
     * Scoped to this activity through viewModels(), so its LiveData results arrive only while the
     * activity is observing.
     */
    val viewmodel: LoginViewmodel by viewModels()
    /**
     * Holds both network subscriptions so that onDestroy can dispose of any request still in
     * flight before its callback touches the views.
     */
    private val disposables = CompositeDisposable()
    private lateinit var vehicleNo: String
    private lateinit var mobNo: String
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var sharedPreference: SharedPreference
    /**
     * The last code assembled from the four fields. It starts empty and is sent with sign-in error
     * events and analytics events even when those are raised by a later step, such as the vendor
     * or login calls.
     */
    private var otp: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enter_otp_layout)
        helper = Helper(this@RydeOTPVerificationActivity)
        preference = SharedPreference(this@RydeOTPVerificationActivity)
        // Missing extras fall back to empty strings, so mobNo and vehicleNo are always initialised
        // before any listener reads them.
        mobNo = intent.getStringExtra("DRIVERMOBILE") ?: ""
        vehicleNo = intent.getStringExtra("VEHICLENO") ?: ""
        // Read in seconds and turned into milliseconds for the timer below. With the default 0,
        // the timer finishes as soon as it starts, so resend is offered at once.
        val otpExpiryTime = intent.getIntExtra("otp_expiry_time", 0)
        val tvMobNum = findViewById<TextView>(R.id.tv_mob_no)
        // The number is shown with "+91 " and a space, while the missed-call request below sends
        // "+91" with no space.
        tvMobNum.text = "+91 ".plus(mobNo)
        sharedPreference = SharedPreference(this@RydeOTPVerificationActivity)

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }



        // The call option appears only when the remote-config flag and the stored flag are both
        // true. The stored flag defaults to true, so on a fresh install the remote config alone
        // decides.
        if(FirebaseRemoteConfig.getInstance().getBoolean("show_verify_by_call") &&
                preference.getBoolean("show_verify_by_call", true)){
            findViewById<TextView>(R.id.try_call).visible()
        }else{
            findViewById<TextView>(R.id.try_call).gone()
        }
        findViewById<TextView>(R.id.try_call).setOnClickListener {
            // Results come back through the VerificationListener callbacks at the end of this
            // class, not through a return value. If a verification is already running, the
            // exception is only logged and the running one carries on.
            try {
                MissedCallVerification.eVerification?.startVerification(
                    this,
                    "+91".plus(mobNo),
                    10
                )
            } catch (exception: VerificationAlreadyInProgressException) {
                Log.e(MissedCallVerification.LOGGING_TAG, "Exception: ${exception.message}")
            }
        }



        // A missing drawable resource is caught here, so the support row stays without an icon
        // instead of crashing onCreate.
        try {
            findViewById<TextView>(R.id.tv_call_support)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0)
        } catch (e: Resources.NotFoundException){
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.tv_call_support).setOnClickListener {
            // The support number is read from remote config at click time, so a changed value
            // takes effect without restarting the screen.
            helper?.makeCall(this, FirebaseRemoteConfig.getInstance().getString("support_number"))
        }



        // Handles the server result of performLogin. On success the session id is stored under two
        // keys and the vendor lookup starts. On failure only an error event is logged. The server
        // message is toasted in both cases.
        viewmodel.otpVerificationResult.observe(this) { result ->
            if (result.Success) {
                // Set to false on this path and to true in onVerificationSuccess, so the stored
                // flag records which method verified the driver.
                preference.putBoolean("login_via_belnonor", false)
                sharedPreference.putString(getString(R.string.session_id), result.SessionId)
                sharedPreference.putString("AuthorizationToken", result.SessionId)
                getVendorDetails(vehicleNo, mobNo)
            } else {
                callsignInErrorEvents("error", otp)
            }
            if (result.message.isNullOrEmpty().not()) {
                showToast(result.message)
            }
        }

        // Fires after a resend request succeeds. It restarts the countdown from the full expiry
        // time and closes the "Please Wait..." dialog that the resend click opened.
        viewmodel.isOtpSentSuccessfully.observe(this) {
            countDownTimer.start()
            Util.hideDialog(this)
        }

        // Manual submit. The code is rebuilt from the fields on each tap, and on the invalid
        // branch too, so the error event gets whatever partial code was typed.
        findViewById<TextView>(R.id.tv_verify_otp).setOnClickListener {
            val isValidated = validate()
            if (isValidated) {
                // Joining the four fields in order gives the code. For example, fields 4, 7, 1, 9
                // give "4719".
                otp = "${findViewById<EditText>(R.id.otp1).text}" +
                        "${findViewById<EditText>(R.id.otp2).text}" +
                        "${findViewById<EditText>(R.id.otp3).text}" +
                        "${findViewById<EditText>(R.id.otp4).text}"
                viewmodel.performLogin(otp, mobNo, vehicleNo, this)
                verifyOtpEvent()
            } else {
                otp = "${findViewById<EditText>(R.id.otp1).text}" +
                        "${findViewById<EditText>(R.id.otp2).text}" +
                        "${findViewById<EditText>(R.id.otp3).text}" +
                        "${findViewById<EditText>(R.id.otp4).text}"
                showToast("Please enter a valid OTP")
                callsignInErrorEvents("Invalid Otp", otp)
            }
        }

        findViewById<TextView>(R.id.tv_change_num).setOnClickListener {
            onBackPressed()
        }

        // The first field only moves focus forward. There is no earlier field to return to when it
        // is cleared.
        findViewById<EditText>(R.id.otp1).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 1) {
                    findViewById<EditText>(R.id.otp2).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


            override fun afterTextChanged(s: Editable?) {

            }

        })

        // One character moves focus to the next field. Any other length, such as after a delete,
        // moves it back to the previous field.
        findViewById<EditText>(R.id.otp2).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 1) {
                    findViewById<EditText>(R.id.otp3).requestFocus()
                }else{
                    findViewById<EditText>(R.id.otp1).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
            }

        })  

        findViewById<EditText>(R.id.otp3).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 1) {
                    findViewById<EditText>(R.id.otp4).requestFocus()
                }else{
                    findViewById<EditText>(R.id.otp2).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Typing into the last field submits the code by itself once all four fields are filled.
        // This is the same login call the verify button makes, so a driver does not have to tap
        // verify.
        findViewById<EditText>(R.id.otp4).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 1) {
                    val isValidated = validate()
                    // If an earlier field is still blank, nothing is sent and no toast is shown.
                    // The driver has to fill it and then tap verify.
                    if (isValidated){
                        otp = "${findViewById<EditText>(R.id.otp1).text}" +
                                "${findViewById<EditText>(R.id.otp2).text}" +
                                "${findViewById<EditText>(R.id.otp3).text}" +
                                "${findViewById<EditText>(R.id.otp4).text}"
                        viewmodel.performLogin(otp, mobNo, vehicleNo, this@RydeOTPVerificationActivity)
                        verifyOtpEvent()
                    }
                } else{
                    findViewById<EditText>(R.id.otp3).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Ticks once per second for otpExpiryTime seconds. For example, 30 gives 30000 ms.
        countDownTimer = object : CountDownTimer(otpExpiryTime * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds, cut down by integer division. For example, 29400 ms left shows
                // 29.
                val second = millisUntilFinished / 1000
                findViewById<TextView>(R.id.tv_resend_otp).text = "RESEND OTP IN ${second.toInt()} Seconds"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_resend_otp).text = "RESEND OTP"
                // Resend becomes clickable only once the countdown has finished. The request goes
                // through the viewmodel, and isOtpSentSuccessfully restarts the timer when it
                // succeeds.
                findViewById<TextView>(R.id.tv_resend_otp).setOnClickListener {
                    val params = hashMapOf(
                        "MobileNo" to mobNo.trim { it <= ' ' },
                        "IMEINo" to helper!!.getIMEINO()
                    )
                    viewmodel.sendLoginRequest(mobNo.trim { it <= ' ' }, this@RydeOTPVerificationActivity)
                    // This dialog stays open until the isOtpSentSuccessfully observer hides it.
                    Util.showDialog(this@RydeOTPVerificationActivity, "Please Wait...")
                }
            }
        }
        // The first countdown starts here, when the screen opens. It assumes an OTP was sent
        // before this activity was launched.
        countDownTimer.start()
    }

    /**
     * Checks only that each field holds a non-blank character. It does not check for digits.
     */
    private fun validate() : Boolean{
        return !findViewById<EditText>(R.id.otp1).text.toString().isBlank()
                && !findViewById<EditText>(R.id.otp2).text.toString().isBlank()
                && !findViewById<EditText>(R.id.otp3).text.toString().isBlank()
                && !findViewById<EditText>(R.id.otp4).text.toString().isBlank()
    }

    /**
     * Fills the VERIFY_OTP event from the shared LoginOTpData values and the code just entered,
     * then hands it to the global event setup. It is called right after performLogin is sent, so
     * it records the attempt and not the result.
     */
    private fun verifyOtpEvent(){
        val evtData = DriverAppTagEvents.VERIFY_OTP_RYD_CAPTAIN
        evtData.maps = hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to "${LoginOTpData.location?.latitude} , ${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to otp
        )
        PlaceholderContents.rydeEventsSetup.passRydeEvents(evtData)
    }

    /**
     * Does nothing if no view has focus, because the window token is taken from the focused view.
     */
    private fun hideKeypad() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The second step after verification, reached from both the OTP path and the missed-call path.
     * It asks the server for the vendor linked to this vehicle and mobile number and, on success,
     * moves on to processLogin with the parsed values. The loading dialog opened here is closed in
     * every outcome branch except the success branch, where it stays open until the login response
     * arrives.
     */
    private fun getVendorDetails(vehicleNo : String, mobNum: String){
        val params: HashMap<String, Any> = hashMapOf(
            "VendorDetailsCMD" to helper!!.frameVendorDetails(
                vehicleNo, mobNum
            )
        )
        hideKeypad()
        val progressDialogMessage = resources.getString(R.string.loading_message)
        Util.showDialog(this, progressDialogMessage)
        val requestPOJO = LoginApiService.getVendorDetailsRequest(this, params)
        // The same uuid goes into the request header and into logErrorData, so a logged failure
        // can be matched to the request that caused it.
        val uuid = FirebaseUtility.getUUID()
        requestPOJO.headers["uuid"] = uuid
        // The time the request is sent, in epoch milliseconds, is stored before it goes out.
        preference.putString("request_timestamp", Date().time.toString())
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(requestPOJO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                        override fun onCallSuccess(response: JSONObject) {
                            // The call succeeds only when both strings match exactly. Any other
                            // Response text is treated as the error message and shown to the
                            // driver.
                            if (response.getString("Status") == "true" &&
                                response.getString("Response") == "Success"
                            ) {
                                if (response.has("VendorList")) {
                                    // Expects at least three parts separated by "~": name, trip
                                    // type, and an id segment whose text before the first "|" is
                                    // the vendor id. For example, "N~T~42|x" gives name N, trip
                                    // type T and vendor id 42.
                                    val vendorResponse: String = response.getString("VendorList")
                                    val vendorDetails = vendorResponse.split("~")
                                    val vendorName = vendorDetails[0]
                                    val tripType = vendorDetails[1]
                                    val vendorId: String =
                                        vendorDetails[2].split("|")[0]
                                    processLogin(vehicleNo,
                                        mobNum,
                                        tripType,
                                        vendorId,
                                        vendorName)
                                } else {
                                    // A successful status with no VendorList is reported as a
                                    // generic server error.
                                    Util.hideDialog(this@RydeOTPVerificationActivity)
                                    showToast(getString(R.string.net_error_server))
                                }
                            } else {
                                callsignInErrorEvents(response.getString("Response"), otp)
                                Toast.makeText(
                                    this@RydeOTPVerificationActivity,
                                    response.getString("Response"),
                                    Toast.LENGTH_LONG
                                ).show()
                                Util.hideDialog(this@RydeOTPVerificationActivity)
                            }
                        }

                        // On a network error, the request parameters are logged with the uuid, the
                        // dialog is closed, the message is shown, and a failure report is emailed
                        // with the request and the time.
                        override fun onNetworkError(networkErrorType: NetworkErrorType) {
                            val errorMessage =
                                networkErrorType.getErrorMessageOrDeafult(this@RydeOTPVerificationActivity)
                            FirebaseUtility.logErrorData(
                                this@RydeOTPVerificationActivity,
                                "VendorDetailsCMD",
                                params,
                                errorMessage,
                                uuid
                            )
                            Util.hideDialog(this@RydeOTPVerificationActivity)
                            showToast(errorMessage)
                            Emailer.sendEmailFromGmail(
                                "Vendor details api failure",
                                JSONRequestBodyCreator.constructMailBody(
                                    requestPOJO, networkErrorType,
                                    this@RydeOTPVerificationActivity, Date().time
                                )
                            )
                        }

                        // The no-internet case only closes the dialog and shows a toast. Nothing
                        // is logged or emailed.
                        override fun onNoInternet() {
                            Util.hideDialog(this@RydeOTPVerificationActivity)
                            showToast("Please check the internet connection")
                        }
                    }
                )
        )
    }

    /**
     * Builds the login packet from the vendor values, the current GPS values held in
     * GpsdataElements, and device data from helper. It posts the packet and passes any successful
     * response to processLoginResponse. helper.Incrementuid() is called once per attempt, so each
     * retry gets a new UID.
     */
    private fun processLogin(vehicleNo: String, mobNum: String, tripType: String, vendorId: String, vendorname: String) {
        val params = HashMap<String, Any>()
        // The escaped dollar sign stops Kotlin string templating, so the header is sent with a
        // literal dollar sign.
        params["header"] = "\$SUNEMSLOGIN"
        params["UID"] = helper!!.Incrementuid()
        params["vehicleno"] = vehicleNo
        params["mobileno"] = mobNum
        params["latitude"] = GpsdataElements.latitude
        params["longitude"] = GpsdataElements.longitude
        params["gps_valid"] = GpsdataElements.gps_valid
        params["servicetype"] = tripType
        params["vendorId"] = vendorId
        params["vendorname"] = vendorname
        // A fixed "0" is sent in the login packet. The real token, when there is one, comes back
        // in the response and is stored only on the wallet path.
        params["Token"] = "0"
        params["IMEINO"] = helper!!.getIMEINO()
        Log.e("LogindriveV2", "params__$params")
        hideKeypad()
        val requestPOJO = LoginApiService.getLoginApiRequest(this, params)
        // This request uses a fresh random UUID, not FirebaseUtility.getUUID() as the vendor call
        // does. It is still shared between the header and the error log.
        val uuid = UUID.randomUUID().toString()
        requestPOJO.headers["uuid"] = uuid
        preference.putString("request_timestamp", Date().time.toString())
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(requestPOJO)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribeWith(
                    object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                        override fun onCallSuccess(response: JSONObject) {
                            // The dialog is closed before parsing begins, so it is gone even if
                            // processLoginResponse fails partway.
                            Util.hideDialog(this@RydeOTPVerificationActivity)
                            processLoginResponse(response, vehicleNo, mobNum, tripType, vendorId, vendorname)
                        }

                        // Logs the failure under "DriverLoginV2" with a smaller parameter map,
                        // raises a sign-in error event, and emails the request through
                        // EmailUtility.
                        override fun onNetworkError(networkErrorType: NetworkErrorType) {
                            val errorMessage =
                                networkErrorType.getErrorMessageOrDeafult(this@RydeOTPVerificationActivity)
                            FirebaseUtility.logErrorData(
                                this@RydeOTPVerificationActivity,
                                "DriverLoginV2",
                                createLoggingMap(vendorId),
                                errorMessage,
                                uuid
                            )
                            Util.hideDialog(this@RydeOTPVerificationActivity)
                            callsignInErrorEvents(errorMessage, otp)
                            showToast(errorMessage)
                            val jsonRequestBody = JSONRequestBodyCreator.constructMailBody(
                                requestPOJO, networkErrorType,
                                this@RydeOTPVerificationActivity, Date().time
                            )
                            EmailUtility.sendEmail("Login api failure", jsonRequestBody)
                        }

                        override fun onNoInternet() {
                            Util.hideDialog(this@RydeOTPVerificationActivity)
                            showToast("Please check the internet connection")
                        }
                    }
                )
        )
    }

    /**
     * Reads the activity fields, not processLogin's arguments. Both callers pass those same
     * fields, so the values match.
     */
    private fun createLoggingMap(vendorId: String): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["vehicleno"] = vehicleNo
        map["mobileno"] = mobNo
        map["vendorId"] = vendorId
        // Falls back to an empty IMEI only if helper is null, which cannot happen once onCreate
        // has run.
        map["IMEINO"] = helper?.getIMEINO() ?: ""
        return map
    }

    /**
     * Runs only for a successful login HTTP call. It saves the driver session and then splits into
     * the wallet route or the normal route. The whole body is wrapped in one try, so a missing
     * required key, such as DriverId, VehicleId, ShiftId, DefaultLanguage or LatestVersion, stops
     * processing at that point. The exception is printed, and no further screen change or message
     * follows.
     */
    private fun processLoginResponse(response: JSONObject,
                                     vehicleNo : String,
                                     mobNo : String,
                                     tripType : String,
                                     vendorId: String,
                                     vendorname: String){
        try {
            // Status is read here as a JSON boolean, while the vendor call compares it as the
            // string "true".
            if (response.getBoolean("Status")) {

                preference.setDriverDetails(response)
                Log.e("_____",
                    "Login Response   " + response.getString("AmountHidestatus"))

                Log.e("_____", "Amounthide" +response)

                // Kotlin's toBoolean is true only for "true", ignoring case, so any other value
                // stores false.
                preference.putBoolean("AMOUNTHIDESTATUS",
                    response.getString("AmountHidestatus").toBoolean())
                // Both numbers are trimmed of leading and trailing control characters and spaces
                // (anything up to ' ') before they are stored.
                preference.setDriverDetails("VEHICLENO", vehicleNo.trim { it <= ' ' })
                preference.setDriverDetails("JOBTYPE", tripType)
                preference.setDriverDetails("VENDORNAME", vendorname)
                preference.setDriverDetails("VendorId", vendorId)
                preference.setDriverDetails(
                    "DRIVERMOBILE",
                    mobNo.trim { it <= ' ' })
                preference.setDriverDetails(
                    "DRIVERID",
                    response.getString("DriverId"))
                preference.setDeviceDetails(
                    "dis_driver_id",
                    mobNo.trim { it <= ' ' })
                preference.setDeviceDetails(
                    "LatestVersion",
                    response.getString("LatestVersion"))

                // LoginOTpData is updated after the preferences and before
                // callLoginSuccessfulEvents, so that event carries the vendor just returned.
                preference.setDriverDetails("VENDOR_EMAIL_ID", LoginOTpData.vendorEmailid)
                LoginOTpData.typeof_trip = tripType
                LoginOTpData.vendorid = vendorId
                LoginOTpData.vendorname = vendorname
                Util.hideDialog(this)
                // SafeLogin is stored only when both keys are present. If either key is missing,
                // the flag is reset to false, so a value from an earlier session does not carry
                // over.
                if (response.has("SafeLogin") && response.has("GoSafeData")) {
                    val safeLogin = response.getString("SafeLogin")
                    preference.putBoolean("SafeLogin", safeLogin.toBoolean())
                    val goSafeData = response.getString("GoSafeData")
                } else {
                    preference.putBoolean("SafeLogin", false)
                }
                val driverid = response.getString("DriverId")
                val vehicleid = response.getString("VehicleId")
                preference.putString("VEHICLEID", response.getString("VehicleId"))
                preference.putString("DRIVERID", response.getString("DriverId"))
                preference.putString("DefaultLanguage",
                    response.getString("DefaultLanguage"))
                preference.putString("SHIFTID", response.getString("ShiftId"))
                // Stored as true only when the inventory type is exactly "RYD". When the key is
                // absent, the previous value is kept.
                if (response.has("Driver_inventoryType")){
                    preference.putBoolean("is_ryde_driver", response.getString("Driver_inventoryType") == "RYD")
                }
                if (response.has("IsBrandingCheckRequired")){
                    preference.putBoolean("branding_check_required", response.getBoolean("IsBrandingCheckRequired"))
                }
                // The success analytics event fires only when the response includes upcoming trip
                // details.
                if (response.has("upcomingTripDetails")){
                    val upcomingTripDetails = Gson().fromJson(response.getJSONObject("upcomingTripDetails").toString(), UpcomingTripDetails::class.java)
                    callLoginSuccessfulEvents(upcomingTripDetails)
                }
                // A stored "0" becomes "false". Since only "true" (ignoring case) converts to
                // true, values such as "1" or "0" also count as false. Every "0" is replaced, so
                // "10" becomes "1false" and is false too.
                if (preference.getDriverDetails("CreateWallet")
                        .replace("0", "false", false).toBoolean()
                ) {
                    // Wallet route: saves the token, asks for a OneSignal id and opens
                    // MobikwikLogin. This route does not store the shift, set LOGINSTATUS, start
                    // tracking or finish this activity.
                    preference.setDriverDetails("Token", response.getString("Token"))
                    OneSignalIdGenerator(this).getOnesignalId()
                    startActivity(Intent(this, MobikwikLogin::class.java))
                } else {
                    // Requests the id only if registration has not been recorded yet. Otherwise
                    // the stored id is just logged.
                    if (!preference.getBoolean("ISONESIGNALREGISTERED", false)) {
                        OneSignalIdGenerator(this).getOnesignalId()
                    } else {
                        Log.d(
                            "One Signal UserId >>> ",
                            preference.getDeviceDetails("ONESIGNALID", "")
                        )
                    }
                    // The shift row starts from the server's ShiftId and GPS odometer, stamped
                    // with the current local time.
                    val shiftDetails = ShiftDetails()
                    shiftDetails.setInitialValues(
                        response.getString("ShiftId"),
                        response.getString("GpsOdometer"),
                        helper!!.currentDateTime()
                    )
                    val databaseHelper = DatabaseHelper(this)
                    databaseHelper.insertShiftDetailsAsync(
                        shiftDetails,
                        object : DatabaseHelper.DatabaseHandler<Void?> {
                            // Everything after the shift write waits for this callback, so the
                            // home screen opens only after the insert has finished. LOGINSTATUS is
                            // set first, so later steps in this callback see the driver as logged
                            // in even if one of them fails.
                            override fun onComplete(success: Boolean, result: Void?) {
                                preference.putBoolean("LOGINSTATUS", true)
                                try {
                                    // Started only if it is not already running. From Android O on
                                    // it has to be started as a foreground service.
                                    if (!helper!!.isMyServiceRunning(TrackingService::class.java)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            startForegroundService(
                                                Intent(
                                                    this@RydeOTPVerificationActivity,
                                                    TrackingService::class.java
                                                )
                                            )
                                        } else {
                                            startService(
                                                Intent(
                                                    this@RydeOTPVerificationActivity,
                                                    TrackingService::class.java
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    callsignInErrorEvents(e.message!!, otp)
                                    e.printStackTrace()
                                }
                                // Each step has its own try, so a tracking or FCM failure still
                                // lets the driver reach the home screen.
                                try {
                                    // With no registration recorded, a new FCM id is fetched.
                                    // Otherwise the saved token, or "NA", is sent as a packet
                                    // through GPRSService.
                                    if (!preference.getBoolean("ISFCMREGISTERED", false)) {
                                        FireBaseIdGenerator(this@RydeOTPVerificationActivity).getFireBaseId()
                                    } else {
                                        GPRSService().write(
                                            helper!!.frameFCMTokenPacket(
                                                preference.getString("FCMTOKENID", "NA")
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                try {
                                    val intent = Intent(
                                        this@RydeOTPVerificationActivity,
                                        HomeActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DriverId_login",
                                        driverid
                                    )
                                    intent.putExtra(
                                        "VehicleId_login",
                                        vehicleid
                                    )
                                    // These flags clear the task, so pressing back from
                                    // HomeActivity does not return to the login screens.
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                    finish()
                                } catch (e: Exception) {
                                    callsignInErrorEvents(e.message!!, otp)
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                }
            } else {
                // Status false: shows the server's Response text. The dialog was already closed by
                // the caller, and closing it again here is harmless.
                Util.hideDialog(this)
                helper?.showToastMsg(response.getString("Response"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the upcoming trip's number, type and pickup time, and the entered code, into
     * LoginOTpData, then sends the sign-in success event. typeof_trip was set to the vendor trip
     * type just before, and here it is overwritten with the upcoming trip's type.
     */
    private fun callLoginSuccessfulEvents(upcomingTripDetails: UpcomingTripDetails){
        val evtData = DriverAppTagEvents.SIGNIN_SUCCESSFUL_RYD_CAPTAIN
        LoginOTpData.request_number = upcomingTripDetails.request_number
        LoginOTpData.typeof_trip = upcomingTripDetails.typeof_trip
        LoginOTpData.requested_pickuptime = upcomingTripDetails.requested_pickuptime
        LoginOTpData.otpEntered = otp
        evtData.maps = hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to "${LoginOTpData.location?.latitude} , ${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to otp,
            RydeEventsSetup.duty_mode to LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to upcomingTripDetails.request_number,
            RydeEventsSetup.pickupDate_Time to upcomingTripDetails.requested_pickuptime,
            RydeEventsSetup.booking_Type to upcomingTripDetails.typeof_trip,
            RydeEventsSetup.trip_Type to upcomingTripDetails.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus
        )
        PlaceholderContents.rydeEventsSetup.passRydeEvents(evtData)
    }

    /**
     * Callback from the missed-call verifier. A full-screen progress layout blocks input while the
     * call is pending.
     */
    override fun onVerificationStarted(startData: VerificationStart?) {
        findViewById<RelativeLayout>(R.id.progress_layout).visible()
        this@RydeOTPVerificationActivity.hideKeyboard()
    }

    /**
     * This success path skips the OTP server check and goes straight to the vendor lookup, marking
     * the login as done through the missed-call route.
     */
    override fun onVerificationSuccess(successData: VerificationSuccess?) {
        findViewById<RelativeLayout>(R.id.progress_layout).gone()
        showToast("Verification Successful")
        preference.putBoolean("login_via_belnonor", true)
        getVendorDetails(vehicleNo, mobNo)
    }

    /**
     * On failure only the progress layout is hidden, so the driver can still enter the OTP by
     * hand.
     */
    override fun onVerificationFailed(failedData: VerificationFailed?) {
        findViewById<RelativeLayout>(R.id.progress_layout).gone()
        showToast("Verification failed")
    }

    override fun onDestroy() {
        // clear() disposes of pending requests so their callbacks do not run on a destroyed
        // activity. It leaves the container usable, although nothing adds to it after this point.
        disposables.clear()
        super.onDestroy()
    }

}
