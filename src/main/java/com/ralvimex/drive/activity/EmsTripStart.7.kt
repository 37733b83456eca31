package com.ralvimex.drive.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.appcontroller.ApiClient
import com.ralvimex.drive.appcontroller.ApiInterface
import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.services.GPRSService
import java.util.ArrayList
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmsTripStart : BaseActivity(),  View.OnClickListener, EmsTripListAdapter.ItemClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private val employeeDetails=ArrayList<EmsEmployeeDetails>()

    private lateinit var txtnewemp : TextView
    private lateinit var txtcallcenter : TextView
    private lateinit var txtsos : TextView
    private lateinit var txtempcount : TextView
    private lateinit var txttripfinish : Button
    private lateinit var reason_list: ListView
    private lateinit var txtqrcode : TextView
    private lateinit var txttriprouteid : TextView
    private lateinit var txtEmpname : TextView
    private lateinit var txtEmpshifttime : TextView
    private lateinit var txtEmptriptime : TextView
    private lateinit var txtGender : TextView
    private lateinit var txtAddress : TextView
    private lateinit var txtEmpcall : TextView
    private lateinit var txtEmpnoshow : TextView
    private lateinit var txtNavigate : TextView
    private lateinit var fabSignature : FloatingActionButton
    private lateinit var btn_reached_pickup : TextView
    private lateinit var txtEmpverify : TextView
    private lateinit var txtEmploginopt : TextView
    private lateinit var txtEmplogoutopt : TextView
    private lateinit var sheetBehavior: BottomSheetBehavior<RelativeLayout>

    private var selectedEmployee : EmsEmployeeDetails? = null
    private var selectedreason:String?=null
    private var EmpAcStatus : Int=0
    private var ratingst:String="0"

    private var handler: Handler? = null
    private var myRunnable: Runnable? = null

    private fun initializeViews() {
        txtqrcode=findViewById(R.id.txt_qrcode) as TextView
        txtcallcenter=findViewById(R.id.txt_callcenter) as TextView
        txtempcount=findViewById(R.id.txt_empcount) as TextView
        txtnewemp=findViewById(R.id.txt_newemp) as TextView
        txtsos=findViewById(R.id.txt_sos) as TextView
        txttripfinish=findViewById(R.id.txt_tripfinish) as Button
        txttriprouteid=findViewById(R.id.txt_trip_routeid) as TextView

        val layoutSheet=findViewById(R.id.rl_employeeinfo) as RelativeLayout
        btn_reached_pickup=findViewById(R.id.btn_reachedpickup) as TextView
        btn_reached_pickup.setOnClickListener {
            updateReachedPickupStatus()
        }
        txtEmpname=findViewById(R.id.txt_empname) as TextView
        txtEmpshifttime=findViewById(R.id.txt_empshifttime) as TextView
        txtEmptriptime=findViewById(R.id.txt_emptriptime) as TextView
        txtGender=findViewById(R.id.txt_gender) as TextView
        txtAddress=findViewById(R.id.txt_address) as TextView
        txtEmpcall=findViewById(R.id.txt_empcallnowopt) as TextView
        txtEmpnoshow=findViewById(R.id.txt_empnoshowopt) as TextView
        txtNavigate=findViewById(R.id.txt_navigate) as TextView
        fabSignature=findViewById(R.id.fab_signature) as FloatingActionButton
        txtEmpverify=findViewById(R.id.txt_empverify) as TextView
        txtEmploginopt=findViewById(R.id.txt_emploginopt) as TextView
        txtEmplogoutopt=findViewById(R.id.txt_emplogoutopt) as TextView

        // The employee sheet starts hidden and is opened by code elsewhere in the activity.
        sheetBehavior = BottomSheetBehavior.from(layoutSheet)
        sheetBehavior.state= BottomSheetBehavior.STATE_HIDDEN

        // Dragging the sheet expands it fully instead of letting it slide away
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState==BottomSheetBehavior.STATE_DRAGGING) {
                    sheetBehavior.state=BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // A click listener, even a null one, makes the sheet clickable, so taps on it are consumed
        // instead of reaching the views behind it.
        layoutSheet.setOnClickListener(null)

    }

    /**
     * The activity handles all of these views in its own onClick. The reached-pickup button has
     * its own listener in initializeViews.
     */
    private fun setOnClickListeners() {
        txtnewemp.setOnClickListener(this)
        txtcallcenter.setOnClickListener(this)
        txtsos.setOnClickListener(this)
        txtempcount.setOnClickListener(this)
        txttripfinish.setOnClickListener(this)
        txtqrcode.setOnClickListener(this)
        findViewById<View>(R.id.txt_map).setOnClickListener(this)
        txtEmpcall.setOnClickListener(this)
        txtEmpnoshow.setOnClickListener(this)
        txtNavigate.setOnClickListener(this)
        fabSignature.setOnClickListener(this)
        txtEmpverify.setOnClickListener(this)
        txtEmploginopt.setOnClickListener(this)
        txtEmplogoutopt.setOnClickListener(this)
    }

    private fun onClickResetStatus(ems: EmsTripStart, alertDialog: View) {
        // Status "-1" is sent for the selected employee, and the sheet is then hidden.
        ems.updateEmployeeStatus("-1")
        ems.sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onClickVerify(ems: EmsTripStart, alertDialog: View) {
        ems.verifyEmployee()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending runnable so it does not fire after the activity is gone. Any
        // exception here is only printed, so onDestroy always completes.
        try {
            if (handler!= null )
                handler!!.removeCallbacks(myRunnable!!)
        }catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun CallEmployee(mobileNo: String) {

        try {

            // The call is refused only when both the employee number and the driver's number are
            // shorter than 10 characters. A short employee number on its own is still sent.
            if (mobileNo.length < 10)
            {
                if (preference!!.getDriverDetails("DRIVERMOBILE").length < 10) {
                    Toast.makeText(this,"Invalid Mobileno",Toast.LENGTH_LONG).show()
                    return
                }
            }


            val json = JSONObject()
            val location = Locations.getCurrentLocation(this)
            // With no current fix the server gets "NA" in place of "lat,lng".
            var loc= if (location!= null) location.latitude.toString()+","+location.longitude.toString() else "NA"
            json.put("SourceNumber", preference!!.getDriverDetails("DRIVERMOBILE"))
            json.put("DestinationNumber", mobileNo)
            json.put("TripId",selectedEmployee!!.tripcode)
            json.put("Location", loc)
            json.put("AppName","Driver App")

            // The progress dialog is hidden on every exit path: the response, the failure
            // callback, and the outer catch.
            showProgressDialog("Calling Employee..")

            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = RequestBody.create(JSON, json.toString())
            val apiService = ApiClient.getClient(MyApplication.getInstance()).create(ApiInterface::class.java)
            val callback=apiService.getParamData("ConnectCallMasking",body)
            callback.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    hideProgressDialog()
                    try {
                        if (response.body()!= null) {
                            // A body without a "Response" field throws here, which shows "Call
                            // Failed" and logs the error.
                            var mjsonObject = JSONObject(Gson().toJson(response.body()))
                            showToast(mjsonObject.getString("Response"))

                        }else{
                            showToast("Call Failed")
                        }
                    }catch (ex: Exception)
                    {
                        showToast("Call Failed")
                        GPRSService().write(helper!!.frameErrorLogs("Call_Mask_Response "+ex.message))
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showToast("Call Failed")
                    hideProgressDialog()
                }
            })
        }catch (ex: Exception)
        {
            showToast("Call Failed")
            hideProgressDialog()
            GPRSService().write(helper!!.frameErrorLogs("Call_Mask_Parent "+ex.message))
            ex.printStackTrace()
        }
    }

    private fun verifyEmployee()
    {

        // If a put fails, the error is only printed and the request is still sent with whatever
        // fields were set.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("EmpCode",selectedEmployee!!.empcode)
            jsonObject.put("EmpId", selectedEmployee!!.empid)
            jsonObject.put("TripCode", selectedEmployee!!.tripcode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    showToast(response.getString("Response"))
                    // The sheet closes only when the server reports Status true. The message is
                    // shown in either case.
                    if (response.getBoolean("Status")!!) {
                        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(errorString: String) {
                showToast(errorString)
            }
        }).makeRequest("DriverAppNotification", jsonObject)
    }


    private fun showEmployeeList() {

        try {
            val builderSingle = AlertDialog.Builder(this)
            builderSingle.setTitle("Employee List")
            val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)

            for(employeedetail in employeeDetails)
            {
                arrayAdapter.add(employeedetail.name)
            }

            builderSingle.setNegativeButton("OK"){dialog,which->
                dialog.dismiss()
            }

            // Picking a name only dismisses the list; the chosen entry is not used.
            builderSingle.setAdapter(arrayAdapter) { dialog, which ->
                val getemp = arrayAdapter.getItem(which)
                dialog.dismiss()
            }
            builderSingle.show()

        }catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }


    private fun onAcToggleClick(toggle_emp_acstatus: ToggleButton, ems: EmsTripStart, alertDialog: View) {

        // The AC state is read from the toggle's displayed text. Any text other than "AC ON"
        // counts as off (0).
        if(toggle_emp_acstatus.text=="AC ON")
            ems.EmpAcStatus=1
        else
            ems.EmpAcStatus=0

    }

    /**
     * Runs on every rating change and stores the value as text, so 4 stars becomes "4.0". Only the
     * whole values 1 to 5 get a label; a half-step such as 2.5 keeps the previous label.
     */
    private fun onRatingChanged(ems: EmsTripStart, txt_ratingmessage: TextView, alertDialog: Dialog, edt_feedback: EditText, rb: RatingBar, v: Float, b: Boolean) {
        ems.ratingst= v.toString()

        if (v.toDouble() == 5.0) {
            txt_ratingmessage.text = "Excellent"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 4.0) {
            txt_ratingmessage.text = "Very Good"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 3.0) {
            txt_ratingmessage.text = "Good"
            ems.reason_list.visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 2.0) {
            txt_ratingmessage.text = "Need Improvement"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.VISIBLE
        } else if (v.toDouble() == 1.0) {
            txt_ratingmessage.text = "Poor"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }


        // This block runs after the label branches and overrides their visibility. Below 3 the
        // reason list, feedback box and message are always shown, including half-steps like 2.5.
        // From 3 up the reason list is hidden, the message is shown again, and the reason is
        // forced to "NA".
        if (v.toDouble() < 3.0) {
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }
        else {
            ems.selectedreason = "NA"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }
    }

    private fun onFeedbackDismiss(v: Dialog, alertDialog: View) {

        v.dismiss()
    }



    private fun showMapNavigation()
    {
        try{

            // List order matters here. The last employee in employeeDetails becomes the route
            // destination and all earlier ones become waypoints in list order.
            if(employeeDetails.size > 0) {

                // All employees except the last one become waypoints; the last one is the destination
                val locations=StringBuilder()
                // With three employees this builds "lat0,lon0|lat1,lon1|" and the third employee
                // is the destination. With one employee there are no waypoints and the parameter
                // is left off.
                if(employeeDetails.size > 1) {
                    for (i in 0..(employeeDetails.size - 2)) {
                        locations.append(employeeDetails[i].emplat)
                        locations.append(",")
                        locations.append(employeeDetails[i].emplon)
                        locations.append("|")
                    }
                }
                // The origin is the last position held in GpsdataElements, not a fresh location
                // fix.
                var nextep="https://www.google.com/maps/dir/?api=1&origin="+
                        GpsdataElements.latitude+","+ GpsdataElements.longitude+"&destination="+employeeDetails[employeeDetails.size-1].emplat+
                        ","+ employeeDetails[employeeDetails.size-1].emplon+"&travelmode=driving&dir_action=navigate"

                if(locations.isNotEmpty())
                    nextep="$nextep&waypoints=$locations"

                val uri=Uri.parse(nextep)
                val intent= Intent(Intent.ACTION_VIEW,uri)
                // This pins the intent to the Maps activity. If that activity is not present,
                // startActivity throws and the catch below only prints the trace.
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity")
                startActivity(intent)

            }else{
                helper!!.showToastMsg("No Employees Added")
            }

        }catch (ex:Exception)
        {
            ex.printStackTrace()

        }
    }

    private fun showNavigation(){

        GPRSService().write(helper!!.frameEmsAlerts("Navigation Requested : ${selectedEmployee!!.name}, latlng : ${selectedEmployee!!.emplat},${selectedEmployee!!.emplon}",selectedEmployee!!.tripcode,selectedEmployee!!.empid))
        // A latitude of "0" means the employee has no known location, so navigation is not
        // started.
        if (selectedEmployee!!.emplat != "0") {
            // Start ChatHeadService only if it is not already running, so repeated taps do not
            // start it again.
            if (!isMyServiceRunning(ChatHeadService::class.java)) {
                startService(Intent(this, ChatHeadService::class.java))
            }
            val gmmIntentUri = Uri.parse(String.format(Locale.getDefault(), "google.navigation:q=%s, %s", selectedEmployee!!.emplat, selectedEmployee!!.emplon))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // CLEAR_TASK only takes effect together with NEW_TASK. Together they start the
            // navigation app in a fresh task.
            mapIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // If no app handles this intent directly, a chooser is shown instead.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            } else {
                startActivity(Intent.createChooser(mapIntent,"Open Navigation with..."))
            }
        } else showToast("Employee Location Unavailable..")
    }

}
