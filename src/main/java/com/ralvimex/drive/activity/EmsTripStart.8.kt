package com.ralvimex.drive.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.geofence.GeolocationService
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.PopUp
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.RequestManager
import org.json.JSONException
import org.json.JSONObject

class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private var tripDetails: EmsTripDetails? = null
    private var txttriprouteid: TextView? = null

    private val employeeDetails = ArrayList<EmsEmployeeDetails>()

    private var ACstatus = 0


    private var sheetBehavior: BottomSheetBehavior<*>?=null


    override fun onItemClick(v: View, empdata: EmsEmployeeDetails) {
        setBottomsheetUINEW(empdata)
    }


    private fun showQRImage(){
        showProgressDialog()
        try {
            val builder = AlertDialog.Builder(this@EmsTripStart)
            builder.setTitle("Scan QrCode")
            val view = layoutInflater.inflate(R.layout.dialog_qrimage, null)
            builder.setPositiveButton("Done") { dialog, whichButton -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.setView(view)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
            // The dialog's views exist only after show(), so the image is looked up after showing
            // it.
            val qrimage = dialog.findViewById<ImageView>(R.id.img_qrimage)
            qrimage.setImageBitmap(getQrImage())
            // The progress dialog opened at the start is hidden only once the QR dialog is
            // visible.
            if (dialog.isShowing) {
                hideProgressDialog()
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

     private fun sendSOSAlert() {
        // The alert is sent only after the user confirms; both replies are shown in the same
        // error-titled popup.
        PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_sosalert, {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("AlertCMD", helper!!.sendAlertPacket("1", "1"))
                jsonObject.put("ShiftID", helper!!.shiftId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val requestManager = RequestManager(this@EmsTripStart, true, "Sending Alert", object : ApiResponseInterface {
                @Throws(Exception::class)
                override fun onResponse(response: JSONObject) {
                    PopUp.showNewAlert(this@EmsTripStart, R.string.alert_oops, response.getString("Response"),
                            {}, R.string.btn_ok, -1)
                }

                override fun onFailure(errorString: String) {
                    PopUp.showNewAlert(this@EmsTripStart, R.string.alert_oops, errorString,
                            {}, R.string.btn_ok, -1)
                }
            })
            requestManager.makeRequest("Alerts", jsonObject)
        }, R.string.btn_send, R.string.btn_cancel)

    }
    private fun confirmfinish() {
        PopUp.showNewAlert(this, R.string.alert_tripfinish, R.string.alert_closeTrip, { view ->
            if (preference!!.getBoolean("EXTRASSTATUS", false)){
                showExtrasDialog()
            }
            else{
                // Nothing happens if no trip master row is found.
                dbhelper?.selectEmsTripMasterAsync { status, data ->
                    if (status && data != null) {
                        finishEmsTrip(data,"0|0|0")
                    }
                }
            }

        }, R.string.btn_ok, R.string.btn_cancel)
    }


    private var selectedEmployee: EmsEmployeeDetails? = null


    private var dbhelper:DatabaseHelper?=null


    private fun showExtrasDialog(){
        try{
            val dialog = Dialog(this@EmsTripStart)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_trip_extras)
            dialog.setCancelable(true)
            val manualkmlayout :EditText
            val timelayout  :EditText
            val mobnolayout :View

            val imgClose : ImageView

            val edt_extras1 : EditText
            val edt_extras2 : EditText
            val edt_extras3 : EditText

            val btnSubmit   : Button
            val btnUploadImg : Button

            /*
            * initialize view controls
            */
            manualkmlayout = dialog.findViewById(R.id.edt_manualkm) as EditText
            timelayout = dialog.findViewById(R.id.edt_datetime) as EditText
            mobnolayout = dialog.findViewById<View>(R.id.edt_mobileno)

            mobnolayout.visibility = View.GONE
            timelayout.visibility = View.GONE
            manualkmlayout.visibility = View.GONE

            edt_extras1 = dialog.findViewById(R.id.edt_extras1) as EditText
            edt_extras2= dialog.findViewById(R.id.edt_extras2) as EditText
            edt_extras3 = dialog.findViewById(R.id.edt_extras3) as EditText

            btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
            btnUploadImg = dialog.findViewById(R.id.btn_uploadimg) as Button

            imgClose = dialog.findViewById(R.id.img_close) as ImageView

            imgClose.setOnClickListener {
                dialog.dismiss()
            }

            btnUploadImg.setOnClickListener {
                captureImage()
            }

            btnSubmit.setOnClickListener {
                dbhelper!!.selectEmsTripMasterAsync { status, data ->
                    data?.let {
                        it.ext1 = edt_extras1.text.toString()
                        it.ext2 = edt_extras2.text.toString()
                        it.ext3 = edt_extras3.text.toString()
                        // Blank extras become "0" so the end command always carries three
                        // pipe-separated fields, matching the "0|0|0" sent when extras are off.
                        if (it.ext1.isEmpty()){
                            it.ext1="0"
                        }
                        if (it.ext2.isEmpty()){
                            it.ext2="0"
                        }
                        if (it.ext3.isEmpty()){
                            it.ext3="0"
                        }
                        finishEmsTrip(it,it.ext1+"|"+it.ext2+"|"+it.ext3)
                        dialog.dismiss()
                    }
                }

            }

            dialog.show()

        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

     private fun finishEmsTrip(tripDetails: EmsTripDetails,s:String){
        val enddatetime = helper!!.currentDateTime
        val endlattitude = GpsdataElements.latitude.toString()
        val endlongitude = GpsdataElements.longitude.toString()
        val endkm = helper!!.gpsOdometer
        tripDetails.tripendtime = enddatetime
        tripDetails.tripendkm = endkm
        tripDetails.endlatitude = endlattitude
        tripDetails.endlongitude = endlongitude
        // Job km is the GPS odometer distance plus GPSKMMULTIPLY percent of it, e.g. start 100.0,
        // now 112.5, multiplier 10 gives 12.5 + 10 * 12.5 / 100 = 13.75. The multiplier must be a
        // whole-number string, or parseInt throws.
        var jobkm = (java.lang.Float.parseFloat(helper?.gpsOdometer) - java.lang.Float.parseFloat(tripDetails.getTripstartkm()))
        jobkm = jobkm + java.lang.Integer.parseInt(preference!!.getDeviceDetails("GPSKMMULTIPLY", "0")) * jobkm /100
        tripDetails.jobkm = helper!!.roundTwoDecimal(jobkm).toString()
        val command = helper!!.frameEmsTripEndCmd(tripDetails,s)
        // The request only starts here, so the local row below is saved with the end values
        // whatever the server later answers.
        endTrip(command, tripDetails)
        dbhelper!!.insertEmsTripMasterDetails(tripDetails)
    }
    
    private fun endTrip(command: String, tripDetailsResult: EmsTripDetails) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("TripEndCMD", command)
            RequestManager(this@EmsTripStart, true, "Please Wait", object : ApiResponseInterface {
                override fun onResponse(response: JSONObject) {
                    try {
                        if (response.getBoolean("Status")) {
                            // Employees of this route are deleted locally only after the server
                            // reports Status true; on false the trip stays open and the reply is
                            // toasted.
                            dbhelper!!.deleteEmsEmpDetails(txttriprouteid!!.text.toString().trim { it <= ' ' })
                            dbhelper!!.selectShiftDetailsAsync { status, data ->
                                data.apply {
                                    // Shift totals accumulate per finished trip: one more job, the
                                    // trip's minutes and its km are added to the stored sums.
                                    emsjobcount = (Integer.parseInt(emsjobcount) + 1).toString()
                                    val minutes = java.lang.Float.parseFloat(helper!!.getTimeDiffMin(tripDetailsResult.tripstarttime, helper!!.currentDateTime))
                                    emsduration = (java.lang.Float.parseFloat(emsduration) + minutes).toString()
                                    val jobkmvalue = java.lang.Float.parseFloat(emsjobkm)
                                    // Job km may carry a unit, so it is lowercased, stripped of
                                    // "km" and trimmed before parsing, e.g. "13.75 KM" becomes
                                    // "13.75".
                                    val settingTripJobKm = jobkmvalue + java.lang.Float.parseFloat(tripDetailsResult.getJobkm().toLowerCase().replace("km", "").trim { it <= ' ' })
                                    emsjobkm = (settingTripJobKm).toString()
                                    dbhelper!!.insertShiftDetails(data)
                                    // The service is stopped only if running, before the trip
                                    // preferences are cleared and the end screen replaces this
                                    // one.
                                    if (isMyServiceRunning(GeolocationService::class.java)) {
                                        val serviceIntent = Intent(this@EmsTripStart, GeolocationService::class.java)
                                        stopService(serviceIntent)
                                    }
                                    preference!!.clearEMSTripDetails()
                                    startActivity(Intent(this@EmsTripStart, EmsTripEnd::class.java))
                                    finish()
                                }
                            }
                        } else {
                            Toast.makeText(applicationContext, response.getString("Response"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(errorString: String) {
                    Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
                }
            }).makeRequest("TripEndDetails", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAddEmployeeDialog(){

        try {
            val dialog = Dialog(this@EmsTripStart)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_add_employee)
            dialog.window!!.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val edt_empidveri = dialog.findViewById(R.id.edt_empidveri) as EditText
            edt_empidveri.hint = "EMP ID/Login Code"
            val toggle_acoption = dialog.findViewById(R.id.toggle_acoption) as ToggleButton
            toggle_acoption.setOnClickListener {
                // ACstatus follows the toggle's text after the click and is kept across dialogs
                // until changed; it is sent with the next added employee.
                if (toggle_acoption.text == "AC ON"){
                    ACstatus = 1
                }
                else{
                    ACstatus = 0
                }
            }



            val btnAdd  = dialog.findViewById(R.id.btn_addemployee) as Button
            val btnCancel = dialog.findViewById(R.id.btn_cancel) as Button

            btnCancel.visibility = View.GONE

            btnAdd.setOnClickListener {
                val empid = edt_empidveri.text.trim().toString()
                // A blank or whitespace-only ID keeps the dialog open and flags the field instead
                // of sending.
                if (empid.isEmpty()){
                    edt_empidveri.requestFocus()
                    edt_empidveri.error = "Please Enter EmployeeID"
                }
                else{
                    addNewEmployee(empid)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * tripDetails must already be set, since code, shift type and time come from it.
     */
    protected fun addNewEmployee(empid: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("AddNewEmpCMD",
                    helper!!.frameAddnewEmp(tripDetails!!.tripcode,
                            tripDetails!!.shifttype, tripDetails!!.shifttime, empid,ACstatus))
            val requestManager = RequestManager(this@EmsTripStart, true, "Please Wait", object : ApiResponseInterface {
                @Throws(Exception::class)
                override fun onResponse(response: JSONObject) {
                    processNewEmployeeRes(response)
                }

                override fun onFailure(errorString: String) {
                    Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
                }
            })
            requestManager.makeRequest("TripAddNewEmployee", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    protected fun createVibration() {
        // Short 100 ms buzz; any failure to get the vibrator is only logged.
        try {
            (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {

        // Back never leaves this screen; it only hides the bottom sheet when expanded.
        // sheetBehavior must be set before any back press.
        if (sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }


    private fun buildGoogleApiClient() {
        // The client lives in the companion object, so it is built once and shared by every
        // instance of this screen.
        if (mGoogleApiClient != null) {
            return
        }
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
    }



    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The resolution result returns to this activity under REQUEST_RESOLVE_ERROR.
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR)
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }

        } else {
            Log.e("TAG", "GoogleApiClient connection failed")
        }
    }

    override fun onConnected(bundle: Bundle?) {
        subscribe()
        // selectedEmployee may still be null here if no employee was picked from the list.
        publishHelloMessage(selectedEmployee)
    }



    private fun subscribe() {

        // Requires mMessageListener to be set before connecting, or the non-null assertion throws.
        Nearby.Messages.subscribe(mGoogleApiClient!!, mMessageListener!!)
                .setResultCallback { status ->
                    if (status.isSuccess) {
                        showToast("Subscribed Successfully..")
                    } else {
                        showToast("Subscription Failed..")
                    }
                }
    }

    /**
     * Static state: these outlive a single activity instance and survive recreation.
     */
    companion object {

        private var mMessageListener: MessageListener? = null


        private var mGoogleApiClient: GoogleApiClient? = null


        private val REQUEST_RESOLVE_ERROR = 0
    }

}
