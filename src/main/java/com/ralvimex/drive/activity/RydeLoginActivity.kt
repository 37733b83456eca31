/*
 * Runs the driver login screen: it checks the mobile and vehicle numbers, then signs the driver in
 * by one of two routes. The first route asks the view model for an OTP and opens the OTP screen
 * when one is sent. The second route uses a call-based verification whose success callback looks
 * up the vendor, sends the login request and passes the JSON reply to processLoginResponse. On a
 * successful reply the driver details and a shift record are saved, tracking and push-token work
 * starts, and the home screen replaces this one. Along the way the screen also runs in-app update
 * checks and shows a connectivity snackbar. validate caches mobileNum and vehicleNo for the later
 * callbacks, and every network subscription is held in disposables until onDestroy.
 */
package com.ralvimex.drive.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.belnonor.verification.Timer
import com.belnonor.verification.VerificationListener
import com.belnonor.verification.contracts.VerificationFailed
import com.belnonor.verification.contracts.VerificationStart
import com.belnonor.verification.contracts.VerificationSuccess
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.common.ForceUpdateChecker
import com.ralvimex.drive.emailsender.EmailUtility
import com.ralvimex.drive.belnonor.BelnonorFeatureEnableWorker
import com.ralvimex.drive.belnonor.MissedCallVerification
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.FireBaseIdGenerator
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.helper.OneSignalIdGenerator
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.hideKeyboard
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.login.LoginApiService
import com.ralvimex.drive.login.viewmodel.LoginViewmodel
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.model.LoginOTPModel
import com.ralvimex.drive.model.PlaceholderContents
import com.ralvimex.drive.model.ShiftDetails
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.receivers.ConnectivityReceiver
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.services.TrackingService
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.InAppUpdateManager
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_ryde_login_new.*
import org.json.JSONObject

class RydeLoginActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener,
    ForceUpdateChecker.OnUpdateNeededListener, VerificationListener {

    private lateinit var helper: Helper
    private lateinit var preference: SharedPreference
    /**
     * Non-null only while the offline message is on screen, so showSnack knows whether there is
     * one to dismiss.
     */
    private var snackbar: Snackbar? = null
    /**
     * Empty until validate runs. On the restored-trip path from onCreate it stays empty, so
     * createLoggingMap then logs empty numbers.
     */
    private var mobileNum: String = ""
    private var vehicleNo: String = ""
    val viewmodel: LoginViewmodel by viewModels()
    /**
     * Collects the vendor-details and login subscriptions so that onDestroy can cancel them
     * together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Passed to InAppUpdateManager in onCreate. Once a flexible download reaches DOWNLOADED, it
     * asks the manager to finish installing.
     */
    private val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d("InAppUpdate", "An update has been downloaded")
            InAppUpdateManager.completeUpdate()
        }
    }

    /**
     * Schedules one background job of BelnonorFeatureEnableWorker, run once after a 10-minute
     * delay. It is called only when the verification call limit is hit in onVerificationFailed.
     */
    private fun startWorker() {
        val workmanager = WorkManager.getInstance(this)
        val myRequest: WorkRequest = OneTimeWorkRequest.Builder(BelnonorFeatureEnableWorker::class.java)
            .setInitialDelay(10, TimeUnit.MINUTES)
            .build()
        workmanager.enqueue(myRequest)
    }

    /**
     * Handles the login reply. A true "Status" stores the reply's fields in preferences and then
     * picks the wallet branch or the normal branch. A false one shows the "Response" text. Any
     * missing key throws a JSONException, which the outer catch only prints. The progress dialog
     * is hidden first, so it is gone on every path.
     */
    internal fun processLoginResponse(response: JSONObject, vehicleNum: String, mobileNum: String, jobType: String, vendorName: String, vendorId: String) {
        Util.hideDialog(this)
        try {
            // getBoolean accepts a JSON boolean or the strings "true" or "false". Any other value
            // throws and lands in the outer catch.
            val status = response.getBoolean("Status")
            if (status) {
                preference.setDriverDetails(response)
                Log.e("_____", "Login Response   " + response.getString("AmountHidestatus"))
                Log.e("_____", "Amounthide" + response.getString("AmountHidestatus"))
                val amountHidestatus = response.getString("AmountHidestatus")
                // Kotlin's String.toBoolean is true only for "true", in any letter case, so "1" or
                // "yes" are stored as false.
                preference.putBoolean("AMOUNTHIDESTATUS",amountHidestatus.toBoolean())
                // The trim lambda removes spaces and all control characters from both ends, so "
                // KA01 \n" is saved as "KA01".
                preference.setDriverDetails("VEHICLENO", vehicleNum.trim { it <= ' ' })
                preference.setDriverDetails("JOBTYPE", jobType)
                preference.setDriverDetails("VENDORNAME", vendorName)
                preference.setDriverDetails("VendorId", vendorId)
                preference.setDriverDetails("DRIVERMOBILE", mobileNum.trim { it <= ' ' })
                preference.setDeviceDetails("dis_driver_id", mobileNum.trim { it <= ' ' })
                preference.setDeviceDetails("LatestVersion", response.getString("LatestVersion"))
                // SafeLogin is stored only when both keys are present. If either is missing, it is
                // reset to false so an earlier login's value does not carry over.
                if (response.has("SafeLogin") && response.has("GoSafeData")) {
                    val safeLogin = response.getString("SafeLogin")
                    preference.putBoolean("SafeLogin", safeLogin.toBoolean())
                    val goSafeData = response.getString("GoSafeData")
                } else {
                    preference.putBoolean("SafeLogin", false)
                }
                if (response.has("Driver_inventoryType")) {
                    // The flag is set only when the key exists; if it is missing, the previous
                    // stored value is kept. For example, "RYD" stores true and "OWN" stores false.
                    preference.putBoolean("is_ryde_driver", response.getString("Driver_inventoryType") == "RYD")
                }
                val driverId = response.getString("DriverId")
                val vehicleId = response.getString("VehicleId")
                preference.putString("VEHICLEID", response.getString("VehicleId"))
                preference.putString("DRIVERID", response.getString("DriverId"))
                preference.putString("DefaultLanguage", response.getString("DefaultLanguage"))
                preference.putString("SHIFTID", response.getString("ShiftId"))
                val createWallet = preference.getDriverDetails("CreateWallet")
                // Turns "0" into "false" before parsing, so "0" and "false" both skip the wallet
                // branch and only "true" enters it.
                if (createWallet.replace("0", "false").toBoolean()) {
                    // In the wallet branch the token is stored, a OneSignal id is requested and
                    // the wallet sign-in (MobikwikLogin) takes over the login.
                    val token = response.getString("Token")
                    preference.setDriverDetails("Token", token)
                    OneSignalIdGenerator(this).getOnesignalId()
                    val walletLogin = Intent(this@RydeLoginActivity, MobikwikLogin::class.java)
                    startActivity(walletLogin)
                    return
                }
                // A new OneSignal id is requested only when none was registered before; otherwise
                // the stored id is just logged.
                if (preference.getBoolean("ISONESIGNALREGISTERED", false)) {
                    Log.d("One Signal UserId >>> ", preference.getDeviceDetails("ONESIGNALID", ""))
                } else {
                    OneSignalIdGenerator(this).getOnesignalId()
                }
                val shift = ShiftDetails()
                val shiftId = response.getString("ShiftId")
                val gpsOdometer = response.getString("GpsOdometer")
                // The shift starts with the server's shift id and GPS odometer reading, stamped
                // with the current device time.
                shift.setInitialValues(shiftId, gpsOdometer, helper.currentDateTime())
                val databaseHelper = DatabaseHelper(this)
                // The rest of the login runs in this callback once the shift insert finishes. It
                // runs whatever the success flag says, so the login status is set and the home
                // screen opens even if the insert failed.
                databaseHelper.insertShiftDetailsAsync(shift, object : DatabaseHelper.DatabaseHandler<Void?> {
                    override fun onComplete(success: Boolean, data: Void?) {
                        preference.putBoolean("LOGINSTATUS", true)
                        try {
                            val intent: Intent
                            // Starts the tracking service only if it is not already running, so a
                            // repeat login does not start it twice.
                            if (!helper.isMyServiceRunning(TrackingService::class.java)) {
                                intent = Intent(this@RydeLoginActivity, TrackingService::class.java)
                                // From Android O onward a service started from the background must
                                // be a foreground service, hence startForegroundService there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(intent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            // If no FCM token has been registered yet, one is generated. Otherwise
                            // the stored token, or "NA" when there is none, is framed into a
                            // packet and written through a new GPRSService instance.
                            if (!preference.getBoolean("ISFCMREGISTERED", false)) {
                                FireBaseIdGenerator(this@RydeLoginActivity).getFireBaseId()
                            } else {
                                val gprsservice = GPRSService()
                                val fcmTokenPacket = helper.frameFCMTokenPacket(preference.getString("FCMTOKENID", "NA"))
                                gprsservice.write(fcmTokenPacket)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val finalHomeIntent = Intent(this@RydeLoginActivity, HomeActivity::class.java)
                            finalHomeIntent.putExtra("DriverId_login", driverId)
                            finalHomeIntent.putExtra("VehicleId_login", vehicleId)
                            // NEW_TASK with CLEAR_TASK empties the current task, so Back from the
                            // home screen does not return to this login screen.
                            finalHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(finalHomeIntent)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                helper.showToastMsg(response.getString("Response"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The order matters: helper is created before the update checks, and preference is set before
     * the TRIPAVAILABLE check and the verify-by-call check read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ryde_login_new)
        helper = Helper(this)
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
        InAppUpdateManager.startUpdateIfAvailable(
            this,
            FirebaseUtility.getLong("app_update_type").toInt(),
            listener,
        )
        MissedCallVerification.initializeVerification(this)
        preference = SharedPreference(this)
        MyApplication.getInstance().setConnectivityListener(this)
        // When a trip is marked as in progress, login restarts straight from the stored vehicle
        // and mobile numbers through the vendor lookup, without validate or an OTP.
        if (preference.getBoolean("TRIPAVAILABLE", false)) {
            getVendorDetails(preference.getDriverDetails("VEHICLENO"), preference.getDriverDetails("DRIVERMOBILE"))
        }
        // The call option shows only if remote config allows it and no earlier throttle failure
        // has cleared the local flag, which defaults to true.
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_verify_by_call") && preference.getBoolean("show_verify_by_call", true)) {
            visible(tv_verify_belnonor)
            visible(or_text)
        } else {
            gone(tv_verify_belnonor)
            gone(or_text)
        }
        // Setting any click listener, even null, makes the overlay clickable, so taps while
        // verification runs are absorbed and do not reach the form below it.
        progress_layout.setOnClickListener(null)
        try {
            tv_call_support.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        tv_call_support.setOnClickListener {
            helper.makeCall(this@RydeLoginActivity, FirebaseRemoteConfig.getInstance().getString("support_number"))
        }
        tv_verify_belnonor.setOnClickListener {
            if (validate()) {

                try {
                    // The number gets the +91 prefix here. If eVerification is null the safe call
                    // does nothing, and any exception is only logged.
                    MissedCallVerification.eVerification?.startVerification(this@RydeLoginActivity, "+91" + edt_mobileno.text, 10)
                } catch (e: Exception) {
                    Log.e(MissedCallVerification.LOGGING_TAG, "Exception: " + e.message)
                }
            }
        }

        // The observer is bound to this activity's lifecycle. On success it records the
        // generate-OTP event with an empty vendor list and opens the OTP screen with an expiry of
        // 120.
        viewmodel.isOtpSentSuccessfully.observe(this) {
            Util.hideDialog(this@RydeLoginActivity)
            if (it.Success) {
                generateOtpEvent(LoginOTPModel(true, ArrayList()))
                showToast("Otp Sent Successfully")

                sendToOtpScreen(120)

            } else {
                showToast(it.message.toString())
            }
        }
        tv_generate_otp.setOnClickListener {
            if (validate()) {

                // Only the mobile number goes to the OTP request; the vehicle number reaches the
                // next screen through the intent extras in sendToOtpScreen.
                sendLoginRequest(edt_mobileno.text.toString().trim { it <= ' ' }, this)
            }
        }

        val timer = Timer()

        timer.setTimerListener { }
    }

    private fun sendLoginRequest(number: String, context: Context) {
        Util.showDialog(this@RydeLoginActivity, "Sending OTP.. Please wait !!")
        viewmodel.sendLoginRequest(number, context)
    }

    /**
     * The mobile number is checked first, so with both fields wrong only the mobile message shows.
     * For example, "98765" fails because it has 5 characters.
     */
    private fun validate(): Boolean {
        // Both fields are cached here for the later belnonor success callback and for error logging.
        vehicleNo = edt_vehicleno.text.toString()
        mobileNum = edt_mobileno.text.toString()
        if (mobileNum.isBlank() || mobileNum.length < 10) {
            showToast("Please enter a valid mobile number")
            return false
        } else if (vehicleNo.isBlank()) {
            showToast("Please enter a valid vehicle number")
            return false
        }
        return true
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        showSnack(isConnected)
    }

    /**
     * Going online dismisses any visible offline message and drops the reference. Going offline
     * builds a new indefinite snackbar with red text, replacing the reference to any earlier one.
     */
    private fun showSnack(isConnected: Boolean) {
        if (isConnected) {
            snackbar?.let {
                if (it.isShown) {
                    it.dismiss()
                }
            }
            snackbar = null
        } else {
            snackbar = Snackbar.make(main_lyt, "Device Not connected to internet", Snackbar.LENGTH_INDEFINITE)
            val sbView = snackbar?.view
            sbView?.findViewById<TextView>(R.id.snackbar_text)?.apply {
                setTextColor(Color.RED)
                textSize = 17F
            }
            snackbar?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 101 are handled; results for any other request code are
        // ignored.
        if (requestCode == 101) {
            when (resultCode) {
                RESULT_OK -> showToast("App download starts...")
                RESULT_CANCELED -> {
                    // For update type 1 the screen closes on cancel or failure, and the toast
                    // still shows after finish() is called.
                    if (FirebaseUtility.getLong("app_update_type").toInt() == 1) {//immediate update
                        finish()
                    }
                    showToast("App download cancelled...")
                }

                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    if (FirebaseUtility.getLong("app_update_type").toInt() == 1) {//immediate update
                        finish()
                    }
                    showToast("App download failed...")
                }
            }
        }
    }

    /*
    * If OTP is generated, the view will navigate to OTP screen
    * */
    private fun sendToOtpScreen(expiryTime: Int?) {
        val intent = Intent(this@RydeLoginActivity, RydeOTPVerificationActivity::class.java)
        intent.putExtra("DRIVERMOBILE", edt_mobileno.text.toString())
        intent.putExtra("VEHICLENO", edt_vehicleno.text.toString())
        intent.putExtra("otp_expiry_time", expiryTime)
        startActivity(intent)
    }

    /*
    * Method to show toast with given message
    * */
    internal fun showToast(message: String) {
        Toast.makeText(this@RydeLoginActivity, message, Toast.LENGTH_LONG).show()
    }
    /*
    * Method to send the generate OTP event
    * */
private fun generateOtpEvent(loginOtpmodel: LoginOTPModel) {
    // The event object comes from DriverAppTagEvents, and its map is overwritten on every call.
    val generate_otp_event = DriverAppTagEvents.GENERATE_OTP_RYD_CAPTAIN
    // Vendor fields in LoginOTpData change only when the list has items. The call in onCreate
    // passes an empty list, so earlier vendor values are kept.
    if (loginOtpmodel.dataList.isNotEmpty()) {
        val firstElement = loginOtpmodel.dataList.first() // Get the first element from the list
        with(LoginOTpData) {
            vendorid = firstElement.vendorid.toString()
            vendorEmailid = firstElement.vendorEmailid ?: ""
            vendorname = firstElement.vendorname ?: ""
        }
    }
    LoginOTpData.phoneNumber = edt_mobileno.text.toString()
    LoginOTpData.vehicleNumber = edt_vehicleno.text.toString()
    LoginOTpData.trackingStatus = "OFF"
    // If LoginOTpData.location is null, the location entry becomes the literal text "null , null".
    val rydeGenerateOtpmap : HashMap<String, String> = hashMapOf(
        RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
        RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
        RydeEventsSetup.drivers_Location to "${LoginOTpData.location?.latitude} , ${LoginOTpData.location?.longitude}",
        RydeEventsSetup.operator_ID to LoginOTpData.vendorid,
        RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
        RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,

        )
    generate_otp_event.maps = rydeGenerateOtpmap
    PlaceholderContents.rydeEventsSetup.passRydeEvents(generate_otp_event)

}
    /*
    * Method to get vendor details of the given mobile number and vehicle number
    * */
    private fun getVendorDetails(vehicleno: String, mobileno: String) {
        val param_vendor = hashMapOf<String, Any> (
                "VendorDetailsCMD" to helper.frameVendorDetails(vehicleno, mobileno)
        )
        hideKeyboard(this)
        Util.showDialog(this@RydeLoginActivity, "Please wait!!")
        val rydeLoginApiRequest = LoginApiService.getVendorDetailsRequest(this@RydeLoginActivity, param_vendor)
        val uuid = FirebaseUtility.getUUID()
        // The same uuid is sent as a header and used in the error log, so a failed request can be
        // matched to its server record.
        rydeLoginApiRequest.headers["uuid"] = uuid
        preference.putString("request_timestamp", Date().time.toString())
        disposables.add(
                RbNetworkRxAdapter.getResponseAsSingle(rydeLoginApiRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                            override fun onCallSuccess(t: JSONObject) {
                                Util.hideDialog(this@RydeLoginActivity)
                                // Both fields are compared as strings. If the reply succeeds but
                                // has no VendorList, nothing else happens after the dialog is
                                // hidden.
                                if (t.getString("Status") == "true" && t.getString("Response") == "Success") {
                                    if (t.has("VendorList")) {
                                        // The list is split on "~" and the third part is cut at
                                        // "|". For example, "Acme~CAB~42|x" gives vendor "Acme",
                                        // service type "CAB" and vendor id "42".
                                        val vendorlist = t.getString("VendorList").split("~")
                                        val vendorName = vendorlist[0]
                                        val servicetype = vendorlist[1]
                                        val vendorId = vendorlist[2].split("|")[0]
                                        processLogin(vehicleno, mobileno, servicetype, vendorId, vendorName)
                                    }
                                } else {
                                    Toast.makeText(this@RydeLoginActivity, t.getString("Response"), Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onNetworkError(networkErrorType: NetworkErrorType) {
                                Util.hideDialog(this@RydeLoginActivity)
                                val errorMsg = networkErrorType.getErrorMessageOrDeafult(this@RydeLoginActivity)
                                showToast(errorMsg)
                                FirebaseUtility.logErrorData(this@RydeLoginActivity, "VendorDetailsCMD", param_vendor, errorMsg, uuid)
                                // Besides the toast and the logged error, each vendor-lookup
                                // network failure also sends an email built from the request and
                                // error.
                                EmailUtility.sendEmail("Vendor details api failure", EmailUtility.constructMailBody(rydeLoginApiRequest, networkErrorType, this@RydeLoginActivity, Date().time))
                            }

                            override fun onNoInternet() {
                                Util.hideDialog(this@RydeLoginActivity)
                                showToast("Please check the internet connection")
                            }
                        })
        )
    }

    /*
    * Method to initiate login using vendor id , mobile and vehicle number
    * */
    private fun processLogin(vehicleno: String, mobileno: String, servicetype: String, vendorId: String, vendorname: String) {
        val param_Login = HashMap<String, Any>()
        // The backslash escapes the dollar sign so Kotlin keeps it as text and does not read it as
        // a string template.
        param_Login["header"] = "\$SUNEMSLOGIN"
        param_Login["UID"] = helper.Incrementuid()
        param_Login["vehicleno"] = vehicleno
        param_Login["mobileno"] = mobileno
        param_Login["latitude"] = GpsdataElements.latitude
        param_Login["longitude"] = GpsdataElements.longitude
        param_Login["gps_valid"] = GpsdataElements.gps_valid
        param_Login["servicetype"] = servicetype
        param_Login["vendorId"] = vendorId
        param_Login["vendorname"] = vendorname
        param_Login["Token"] = "0"
        param_Login["IMEINO"] = helper.getIMEINO()

        Log.e("LogindriveV2", "params__$param_Login")

        hideKeyboard(this)
        Util.showDialog(this, "Please wait!!")
        val rydeLoginApiRequest = LoginApiService.getLoginApiRequest(this, param_Login)
        val uuid = FirebaseUtility.getUUID()
        rydeLoginApiRequest.headers["uuid"] = uuid
        preference.putString("request_timestamp", Date().time.toString())
        disposables.add(
            RbNetworkRxAdapter.getResponseAsSingle(rydeLoginApiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                override fun onCallSuccess(response: JSONObject) {
                    processLoginResponse(response, vehicleno, mobileno, servicetype, vendorname, vendorId)
                }
                override fun onNetworkError(networkErrorType: NetworkErrorType) {
                    // The logging map takes the numbers cached by validate, not this method's
                    // arguments. The vendor id is the only value taken from here.
                    val loggingMap = createLoggingMap(vendorId)
                    val errorMsg = networkErrorType.getErrorMessageOrDeafult(this@RydeLoginActivity)
                    FirebaseUtility.logErrorData(this@RydeLoginActivity, "DriverLoginV2", loggingMap, errorMsg, uuid)
                    Util.hideDialog(this@RydeLoginActivity)
                    showToast(errorMsg)
                    EmailUtility.sendEmail("Login api failure", EmailUtility.constructMailBody(rydeLoginApiRequest, networkErrorType, this@RydeLoginActivity, Date().time))
                }
                override fun onNoInternet() {
                    Util.hideDialog(this@RydeLoginActivity)
                    showToast("Please check the internet connection")
                }
            }),
        )
    }

    /*
    * Method to add param values to a map
    * */
    internal fun createLoggingMap(vendorId: String): HashMap<String, Any> {
        val loggingMap = HashMap<String, Any>()
        loggingMap["vehicleno"] = vehicleNo
        loggingMap["mobileno"] = mobileNum
        loggingMap["vendorId"] = vendorId
        loggingMap["IMEINO"] = helper.getIMEINO()
        return loggingMap
    }


    override fun onDestroy() {
        // Clearing cancels any pending vendor or login request, so its callbacks cannot touch this
        // destroyed activity's views.
        disposables.clear()
        super.onDestroy()
    }

    override fun onUpdateNeeded(newVersion: String?) {
    }

    /**
     * Shows the blocking progress overlay and hides the keyboard while the verification call is in
     * progress.
     */
    override fun onVerificationStarted(verificationStart: VerificationStart?) {

        visible(progress_layout)
        hideKeyboard(this)
    }

    /**
     * Uses the numbers cached when the verify option was tapped. It marks the login as made
     * through call verification, then starts the vendor lookup.
     */
    override fun onVerificationSuccess(verificationSuccess: VerificationSuccess?) {
        gone(progress_layout)
        showToast("Verification Successful")
        preference.putBoolean("login_via_belnonor", true)
        getVendorDetails(vehicleNo, mobileNum)
    }

    /*
    * Method to show a failure toast and hide the call option when the call limit is exceeded
    * */
    override fun onVerificationFailed(verificationFailed: VerificationFailed?) {
        gone(progress_layout)
        showToast("Verification failed")
        Log.d("errorCode", StringBuilder().append(verificationFailed?.errorCode).append(verificationFailed?.errorMessage).append(verificationFailed?.miscData).append(verificationFailed?.requestID).toString())
        // Only error 429 with this exact message text hides the option. Saving false keeps it
        // hidden on later launches, because onCreate checks this flag.
        if (verificationFailed?.errorCode == 429 && verificationFailed.errorMessage.contains("Exceeded Flash Call throttle limit")) {
            gone(tv_verify_belnonor)
            gone(or_text)
            preference.putBoolean("show_verify_by_call", false)
            startWorker()
        }
    }

}
