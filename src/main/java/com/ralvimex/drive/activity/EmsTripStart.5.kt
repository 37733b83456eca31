package com.ralvimex.drive.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.geofence.GeolocationService
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.PopUp
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.EnableGps
import me.ydcool.lib.qrmodule.encoding.QrGenerator
import org.json.JSONObject

class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private var tripDetails: EmsTripDetails? = null

    private var txttriprouteid: TextView? = null
    private var txtGender: TextView? = null

    private var EmpAcStatus = 0
    private var dbhelper: DatabaseHelper? = null
    private var packet = ""

    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private val employeeDetails = ArrayList<EmsEmployeeDetails>()
    internal var selectedEmployee: EmsEmployeeDetails? = null

    /**
     * The list is reloaded only when the launched screen returns RESULT_OK.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshRecyclerView(true)
            }
        }

    /**
     * Each click is handled by two independent when blocks: the first covers actions on the
     * selected employee, the second covers trip-level buttons.
     */
    override fun onClick(view: View) {
        createVibration()
        when (view.id) {
            R.id.txt_emploginopt -> {
                if (Locations.isGPSTurnedOn(this)) {
                    // With the OTP flag set, the verification dialog is shown and the status
                    // update is not sent from here.
                    if (preference!!.getBoolean("show_empotp_popup", false)) {
                        showEmpVerificationDialog()
                    } else {
                        updateEmployeeStatus("1")
                    }
                }
            }
            R.id.txt_emplogoutopt -> {
                // When feedback is enabled, logout always goes to the feedback dialog, before the
                // GPS check and the OTP choice.
                if (preference!!.getBoolean("show_ems_feedback", false)) {
                    showEmpFeedbackDialog()
                } else {
                    if (Locations.isGPSTurnedOn(this)) {
                        if (preference!!.getBoolean("show_empotp_popup", false)) {
                            showEmpVerificationDialog()
                        } else {
                            updateEmployeeStatus("2")
                        }
                    }
                }
            }
            R.id.txt_empverify -> PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_veriftyEmpStatus,
                { }, R.string.btn_send, R.string.btn_cancel)
            R.id.txt_empnoshowopt -> PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_updatenoshow,
                { updateEmployeeStatus("-1") }, R.string.btn_send, R.string.btn_cancel)
            R.id.txt_empcallnowopt -> {
                if (selectedEmployee == null) {
                    showToast("Please Try Again..")
                    return
                }
                // The call request is logged before the number is checked, so numbers rejected
                // below are still reported.
                GPRSService().write(helper!!.frameEmsAlerts("Call Requested to mobile number : ${selectedEmployee!!.mobileno}",
                    selectedEmployee!!.tripcode, selectedEmployee!!.empid))
                // Numbers beginning with "000" are treated as invalid and no call is placed.
                if (selectedEmployee!!.mobileno.startsWith("000")) {
                    showMsg("Invalid Mobile Number")
                } else {
                    // Masking off: direct call. Masking on without per-employee masking: masked
                    // call for everyone. Per-employee masking: masked call only when the gender
                    // text is exactly "Female".
                    if (preference!!.getBoolean("EMSCALLMASKSTATUS", false)) {
                        if (preference!!.getBoolean("EMSEMPWISECALLMASK", false)) {
                            if (txtGender!!.text.toString().trim { it <= ' ' } == "Female") {
                                CallEmployee(selectedEmployee!!.mobileno)
                            } else {
                                helper!!.makeCall(this, selectedEmployee!!.mobileno)
                            }
                        } else {
                            CallEmployee(selectedEmployee!!.mobileno)
                        }
                    } else {
                        helper!!.makeCall(this, selectedEmployee!!.mobileno)
                    }
                }
            }
            R.id.txt_navigate -> showNavigation()
            R.id.fab_signature -> startActivity(Intent(this, GetSignature::class.java).putExtra("EmpID", selectedEmployee!!.empid))
        }
        createVibration()
        when (view.id) {
            R.id.txt_tripfinish -> confirmfinish()
            R.id.txt_qrcode -> showQRImage()
            R.id.txt_callcenter -> {
                // If no call centre number is stored, "0" is dialled.
                val callCenterNumber = preference!!.getDeviceDetails("CALLCONTACT", "0")
                helper!!.makeCall(this, callCenterNumber)
            }
            R.id.txt_sos -> sendSOSAlert()
            R.id.txt_empcount -> if (employeeDetails.size > 0) {
                showEmployeeList()
            } else {
                showToast("No Employees Added")
            }
            R.id.txt_map -> showMapNavigation()
            R.id.txt_newemp -> showAddEmployeeDialog()
        }

    }

    /**
     * Status "1" is login, "2" is logout and "-1" is no-show; any other value sends the last built
     * packet.
     */
    private fun updateEmployeeStatus(status: String) {
        val jsonObject = JSONObject()
        try {
            if (status == "-1") {
                packet =
                    helper!!.employeeStatus(selectedEmployee!!.empid, txttriprouteid!!.text.toString().trim { it <= ' ' }, EmpAcStatus)
            } else if (status == "1") {
                val currentTime = "SUNEMPLOGIN"
                if (saveGoogleLatlon(currentTime)) {
                    // The first pickup point and odometer are set once, by the first login while
                    // the latitude is still "0".
                    if (tripDetails!!.firstpickuplat == "0") {
                        tripDetails!!.firstpickuplat = java.lang.Double.toString(GpsdataElements.latitude)
                        tripDetails!!.firstpickuplon = java.lang.Double.toString(GpsdataElements.longitude)
                        tripDetails!!.firstpickupkm = helper!!.getGpsOdometer()
                    }
                    packet = helper!!.employeeLogStatus(selectedEmployee!!.empid, 1, currentTime, 0, txttriprouteid!!
                        .text.toString().trim { it <= ' ' }, EmpAcStatus)
                }
            } else if (status == "2") {
                val currentTime = "SUNEMPLOGOUT"
                if (saveGoogleLatlon(currentTime)) {
                    packet = helper!!.employeeLogStatus(selectedEmployee!!.empid, 1, currentTime, 0, txttriprouteid!!
                        .text.toString().trim { it <= ' ' }, EmpAcStatus)
                }
            }
            jsonObject.put("EmpStatusCMD", packet)
        } catch (e: Exception) {
            GPRSService().write(helper!!.frameErrorLogs("Packet Error_ " + e.message))
            e.printStackTrace()
        }

        RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    // The employee's status and logout OTP are set before the UI update, so the
                    // list refresh below reads them.
                    selectedEmployee!!.status = status
                    selectedEmployee!!.logoutotp = response.getString("LogoutOtp")
                    // Counts are kept as strings and parsed each time, for example a logincount of
                    // "3" becomes "4".
                    runOnUiThread {
                        when (status) {
                            "1" -> tripDetails!!.logincount = (tripDetails!!.logincount.toInt() + 1).toString()
                            "2" -> tripDetails!!.logoutcount = (tripDetails!!.logoutcount.toInt() + 1).toString()
                            "-1" -> tripDetails!!.noshowcount = (tripDetails!!.noshowcount.toInt() + 1).toString()
                        }
                        // The trip master is saved first, then the employee row is updated, and
                        // only then is the sheet hidden and the list reloaded.
                        dbhelper!!.insertEmsTripMasterAsync(tripDetails) { result, success ->
                            try {
                                dbhelper!!.updateEmployeeNewStatus(response.getString("EmpId"),
                                    response.getString("LogoutOtp"), status) { s, b ->
                                        sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                                        refreshRecyclerView(false)
                                    }
                            } catch (e: Exception) {
                                GPRSService().write(helper!!.frameErrorLogs("Json_Parse " + e.message))
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    GPRSService().write(helper!!.frameErrorLogs("Response Error_ " + e.message))
                    e.printStackTrace()
                }
            }

            // On failure only a toast is shown; the employee status and the trip counts stay
            // unchanged.
            override fun onFailure(errorString: String) {
                showToast(errorString)
            }
        }).makeRequest("UpdateEmployeeStatus", jsonObject)
    }

    /**
     * The chat head is stopped while this screen is visible. The geofence service is started only
     * if it is not already running, and the flag defaults to on.
     */
    override fun onResume() {
        super.onResume()
        buildGoogleApiClient()
        buildMessageListener()
        EnableGps(this)
        if (isMyServiceRunning(ChatHeadService::class.java)) {
            stopService(Intent(this, ChatHeadService::class.java))
        }
        if (!isMyServiceRunning(GeolocationService::class.java)) {
            if (preference!!.getBoolean("EMSGEOFENCESTATUS", true)) {
                // From API 26 on, a service started while the app may be in the background has to
                // be a foreground service.
                if (Build.VERSION.SDK_INT < 26) {
                    startService(Intent(this, GeolocationService::class.java)
                        .putExtra("EMSTRIPCODE", txttriprouteid!!.text.toString().trim { it <= ' ' }))
                } else {
                    startForegroundService(Intent(this,
                        GeolocationService::class.java))
                }
            }
        }

    }


    /**
     * The QR text is "$SUNQRPACKET|<trip id>|<OneSignal id>|<FCM token>|#", with "N/A" for a
     * missing id. Null is returned if encoding fails.
     */
    private fun getQrImage(): Bitmap? {
        var qrImage: Bitmap? = null
        try {
            // It is 380 px with no margin. Level H error correction lets the code still scan with
            // the overlay covering part of it.
            qrImage = QrGenerator.Builder()
                .content("\$SUNQRPACKET|${txttriprouteid!!.text.toString().intern()}|${preference!!.getString("ONESIGNALID", "N/A")}|" + "${preference!!.getString("FCMTOKENID", "N/A")}|#")
                .qrSize(380)
                .margin(0)
                .color(Color.BLACK) //Qr code's color
                .bgColor(Color.WHITE) //background color
                .ecc(ErrorCorrectionLevel.H) //See ErrorCorrectionLevel
                .overlaySize(100) //The size of the overlay if the overlay exists
                .overlayAlpha(255) //The alpha of the overlay if the overlay exists
                .encode()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return qrImage
    }

}
