/*
 * Shows the trip summary a driver sees before starting a trip, then starts it. The pipe-delimited
 * packet in TRIPPACKET is read, and the JOBTYPEVAL preference chooses the path: 1 builds a
 * per-employee EMS list, and any other value builds one RACTripDetails. When the "Status" intent
 * extra is true, the parsed data is also written to the local database, and setValues runs only
 * after that step. The start button either writes an EMS trip master row and opens EmsTripStart,
 * or sends a job-status START request. That request's response reaches updateView through
 * UpdateJobStatusViewModel, which stores flags and routes to the audit, pickup or home screen.
 * Separately, a Volley stopover request decides whether a stop list or the plain start/end block
 * is shown.
 */
package com.ralvimex.drive.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.ralvimex.drive.R
import com.ralvimex.drive.activity.tracking.RbTracker
import com.ralvimex.drive.driveraudit.AuditActivity
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import com.ralvimex.drive.fragment.placeholder.PlaceholderContent
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.interfaces.AppConstants
import com.ralvimex.drive.jobstatus.JobStatusApiService
import com.ralvimex.drive.jobstatus.JobStatusEvents
import com.ralvimex.drive.jobstatus.ResponseData
import com.ralvimex.drive.jobstatus.UpdateJobStatusViewModel
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.model.PlannedEmsTripDetails
import com.ralvimex.drive.model.RACTripDetails
import com.ralvimex.drive.model.StopoverDataModel
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.services.TrackingService
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.EnableGps
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util
import com.ralvimex.drive.utilities.Utility
import dmax.dialog.SpotsDialog
import java.util.Arrays
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class DriveTripStart : BaseActivity() {

    private var LLEMSDetails: LinearLayout? = null
    private var txtfacility: TextView? = null
    private var txtshifttype: TextView? = null
    private var txtshifttime: TextView? = null
    private var txttripcode: TextView? = null
    private var LLRACDetails: LinearLayout? = null
    private var txttriptype: TextView? = null
    private var txtpickuptime: TextView? = null
    private var txtendplace: TextView? = null
    private var txtendtime: TextView? = null
    private var txtstartplace: TextView? = null
    private var txtstarttime: TextView? = null
    private var dbhelper: DatabaseHelper? = null
    /**
     * Set only on the non-EMS path of fetchData. setValues and updateView dereference it with !!,
     * so it stays null in EMS mode.
     */
    private var racTripDetails: RACTripDetails? = null
    /**
     * Gets one entry per ';' record of tripPacket[5], whether or not the database insert runs.
     * setValues reads its first and last entries for the start and end points.
     */
    private val emsEmployeeDetails: MutableList<EmsEmployeeDetails> = ArrayList()
    /**
     * Copied from the "Status" intent extra in onCreate. Database inserts happen only when it is
     * true.
     */
    private var status = false
    /**
     * Holds the result of the last EMS insert judged as failed. It goes into the mismatch report
     * sent to GeneralService.
     */
    private var databaserror = "no error"
    /**
     * Trip packet fields split on '|', with trailing empty fields dropped. In EMS mode, index 2 is
     * the trip code, 3 is "shifttype/facility", 4 has the shift time before '/', and 5 is the
     * employee list.
     */
    private var tripPacket = arrayOf<String>()
    private val addExpenseViewModel by viewModels<AddExpenseViewModel>()
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Kept so that onDestroy can stop the queue built by showHideStopOver.
     */
    private var stopoverQueue: RequestQueue? = null

    /**
     * Built on first access, which is the observe call in onCreate, so that the activity is
     * already created by then.
     */
    private val updateJobStatusViewModel by lazy {
        ViewModelProvider(this).get(UpdateJobStatusViewModel::class.java)
    }

    /**
     * Parses the trip packet for the current job type and stores it when status is true. Every
     * path that completes without an exception calls setValues once: directly, from the async
     * insert callback, or from the report callback.
     */
    private fun fetchData() {
        try {
            if (preference!!.getInt("JOBTYPEVAL", 0) == 1) {
                // Both detail blocks stay hidden until setValues shows the one that matches the
                // job type.
                LLEMSDetails!!.setVisibility(View.GONE)
                LLRACDetails!!.setVisibility(View.GONE)
                tripPacket = preference!!.getString("TRIPPACKET", "")
                    .split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                GPRSService().write(helper!!.frameErrorLogs("Ems_Input_Packet_before_insert" + Arrays.toString(tripPacket)))
                // Example: tripPacket[5] = "e1~a~b;e2~c~d;" splits into 2 records, because the
                // trailing empty piece is dropped. Each record then splits on '~' into the fields
                // passed to EmsEmployeeDetails, together with the trip code in tripPacket[2].
                for (i in tripPacket[5].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().indices) {
                    val employeeSingleDetails =
                        tripPacket[5].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[i].split("~".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val emsEmployeeDetails = EmsEmployeeDetails(
                        employeeSingleDetails,
                        tripPacket[2]
                    )
                    this.emsEmployeeDetails.add(emsEmployeeDetails)
                    if (status) {
                        val ems_insert_status = dbhelper!!.insertEmsEmpDetailsNew(
                            emsEmployeeDetails
                        )
                        // An insert result counts as failed when it is empty or contains
                        // "databaserror", "ERROR" or "null". Only the most recent failure is kept.
                        if (ems_insert_status.contains("databaserror") || ems_insert_status.contains(
                                "ERROR"
                            ) || ems_insert_status.isEmpty() || ems_insert_status.contains("null")
                        ) {
                            GPRSService().write(helper!!.frameErrorLogs("Ems_insert_status_$ems_insert_status"))
                            databaserror = ems_insert_status
                        }
                    }
                }
                // Compares the number of employee records in the packet with the employee row
                // count in the database. Example: 3 records and 3 rows go straight to setValues; 3
                // records and 2 rows send a report first.
                if (tripPacket[5].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size.toLong() == dbhelper!!.getEmployeeCount()) {
                    GPRSService().write(helper!!.frameErrorLogs("Ems_insertcount_matched"))
                    setValues()
                } else {
                    // On a count mismatch, a log packet is built with both counts, the job number
                    // and the last insert error. It is sent with the shift id.
                    val request = JSONObject()
                    try {
                        request.put(
                            "Packet",
                            helper!!.frameErrorLogs(
                                "Ems_insertcount_mismatch_packet_count_" + tripPacket[5].split(";".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size + "database_count_" + dbhelper!!.getEmployeeCount() + "_jobno_" + tripPacket[2] + "Error:" + databaserror
                            )
                        )
                        request.put("ShiftID", preference!!.getString("SHIFTID", "0"))
                        RequestManager(this,
                            true,
                            "Sending status report...",
                            object : ApiResponseInterface {
                                // On a failed report, the insert loop runs again (when status is
                                // true) and each result is logged, then the screen is filled
                                // anyway. This loop does not add to the in-memory employee list
                                // again.
                                override fun onFailure(errorString: String) {
                                    showToast(errorString)
                                    GPRSService().write(helper!!.frameErrorLogs("Ems1_$errorString"))
                                    for (i in tripPacket[5].split(";".toRegex())
                                        .dropLastWhile { it.isEmpty() }.toTypedArray().indices) {
                                        val employeeSingleDetails =
                                            tripPacket[5].split(";".toRegex())
                                                .dropLastWhile { it.isEmpty() }.toTypedArray()[i].split("~".toRegex())
                                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val emsEmployeeDetails =
                                            EmsEmployeeDetails(
                                                employeeSingleDetails,
                                                tripPacket[2]
                                            )
                                        if (status) {
                                            val ems_insert_status =
                                                dbhelper!!.insertEmsEmpDetailsNew(
                                                    emsEmployeeDetails
                                                )
                                            GPRSService().write(helper!!.frameErrorLogs("Ems_insert_status_$ems_insert_status"))
                                        }
                                    }
                                    setValues()
                                }

                                // A successful report also re-runs the inserts and logs the new
                                // database count before filling the screen.
                                override fun onResponse(res: JSONObject) {
                                    try {
                                        for (i in tripPacket[5].split(";".toRegex())
                                            .dropLastWhile { it.isEmpty() }.toTypedArray().indices) {
                                            val employeeSingleDetails =
                                                tripPacket[5].split(";".toRegex())
                                                    .dropLastWhile { it.isEmpty() }.toTypedArray()[i].split("~".toRegex())
                                                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                                            val emsEmployeeDetails =
                                                EmsEmployeeDetails(
                                                    employeeSingleDetails,
                                                    tripPacket[2]
                                                )
                                            if (status) {
                                                val ems_insert_status =
                                                    dbhelper!!.insertEmsEmpDetailsNew(
                                                        emsEmployeeDetails
                                                    )
                                                GPRSService().write(helper!!.frameErrorLogs("Ems_insert_status_$ems_insert_status"))
                                            }
                                        }
                                        GPRSService().write(helper!!.frameErrorLogs("Ems_Emp_db_count2_" + dbhelper!!.getEmployeeCount()))
                                        setValues()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }).makeRequest("GeneralService", request)
                    } catch (e: Exception) {
                        // Reached when building or sending the report throws. It uses the same
                        // re-insert then setValues sequence as the two callbacks.
                        GPRSService().write(helper!!.frameErrorLogs("Ems2_" + e.message))
                        showToast(e.message)
                        for (i in tripPacket[5].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().indices) {
                            val employeeSingleDetails = tripPacket[5].split(";".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()[i].split("~".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                            val emsEmployeeDetails = EmsEmployeeDetails(
                                employeeSingleDetails,
                                tripPacket[2]
                            )
                            if (status) {
                                val ems_insert_status = dbhelper!!.insertEmsEmpDetailsNew(
                                    emsEmployeeDetails
                                )
                                GPRSService().write(helper!!.frameErrorLogs("Ems_insert_status_$ems_insert_status"))
                            }
                        }
                        setValues()
                        e.printStackTrace()
                    }
                }
            } else {
                tripPacket = preference!!.getString("TRIPPACKET", "")
                    .split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The non-EMS packet is handed whole to RACTripDetails, with no per-record split.
                racTripDetails = RACTripDetails(tripPacket)

                if (status) dbhelper!!.insertRACTripDetailsAsync(racTripDetails!!) { _, _ ->
                    setValues() //let async finish first
                } else {
                    setValues()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the summary views from tripPacket and emsEmployeeDetails (EMS) or from racTripDetails
     * (other jobs). Any exception is caught here, so the views set before the failure keep their
     * values.
     */
    private fun setValues() {
        try {
            if (preference!!.getInt("JOBTYPEVAL", 0) == 1) {
                LLEMSDetails!!.setVisibility(View.VISIBLE)
                // tripPacket[3] is split on '/': index 1 goes to the facility and index 0 to the
                // shift type. Example: "P1/F2" gives the facility "F2" and the shift type "P1".
                txtfacility!!.setText(tripPacket[3].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                txtshifttype!!.setText(tripPacket[3].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                txtshifttime!!.setText(tripPacket[4].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                txttripcode!!.setText(tripPacket[2])
                // A shift type starting with P, ignoring case, makes the trip end at the facility
                // at the shift time and start at the first employee. Any other shift type starts
                // at the facility and ends at the last employee.
                if (txtshifttype!!.getText().toString().uppercase(Locale.getDefault())
                        .startsWith("P")
                ) {
                    txtendtime!!.setText(
                        String.format(
                            this@DriveTripStart.resources.getString(com.lorralin.rydecaptain.R.string.drivestart_emsendpoint),
                            txtshifttime!!.getText().toString()
                        )
                    )
                    txtendplace!!.setText(txtfacility!!.getText().toString())
                    txtstarttime!!.setText(
                        String.format(
                            this@DriveTripStart.resources.getString(com.lorralin.rydecaptain.R.string.drivestart_emsstartpoint),
                            emsEmployeeDetails[0].pickuptime
                        )
                    )
                    // If the employee list is empty, index 0 throws. The catch below then leaves
                    // the start place unset.
                    txtstartplace!!.setText(emsEmployeeDetails[0].address)
                } else {
                    txtstarttime!!.setText(
                        String.format(
                            this@DriveTripStart.resources.getString(com.lorralin.rydecaptain.R.string.drivestart_emsstartpoint),
                            txtshifttime!!.getText().toString()
                        )
                    )
                    txtstartplace!!.setText(txtfacility!!.getText().toString())
                    txtendtime!!.setText(
                        String.format(
                            this@DriveTripStart.resources.getString(com.lorralin.rydecaptain.R.string.drivestart_emsendpoint),
                            emsEmployeeDetails[emsEmployeeDetails.size - 1].pickuptime
                        )
                    )
                    txtendplace!!.setText(emsEmployeeDetails[emsEmployeeDetails.size - 1].address)
                }
            } else {
                LLEMSDetails!!.setVisibility(View.GONE)
                LLRACDetails!!.setVisibility(View.VISIBLE)
                txttriptype!!.setText(racTripDetails!!.tripType)
                txtpickuptime!!.setText(racTripDetails!!.pickupTime)

                //display keep vehicle details
                if (!Utility.isNullOrWhiteSpace(preference!!.getString("keepvehicletill", ""))) {
                    findViewById<RelativeLayout>(R.id.rl_keepvehicletill).visibility = View.VISIBLE
                    (findViewById<View>(R.id.txt_keep_vehicle) as TextView).text =
                        preference!!.getString("keepvehicletill", "")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_keepvehicletill).visibility = View.GONE
                }
                txtstarttime!!.setText(
                    this@DriveTripStart.resources.getString(
                        com.lorralin.rydecaptain.R.string.drivestart_racstartpoint
                    )
                )
                txtendtime!!.setText(
                    this@DriveTripStart.resources.getString(
                        com.lorralin.rydecaptain.R.string.drivestart_racendpoint
                    )
                )
                txtstartplace!!.setText(racTripDetails!!.pickupLocation)
                // A drop location of zero or one characters is shown as "NA".
                txtendplace!!.setText(
                    if (racTripDetails!!.dropLocation.length > 1) racTripDetails!!.dropLocation else "NA"
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records this screen's class name under LASTACTIVITY in the given preference store.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
        preference.putString(
            "LASTACTIVITY",
            DriveTripStart::class.java.name
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lorralin.rydecaptain.R.layout.activity_drive_trip_start)
        RbTracker.initRBTracker(this)
        // Clears any earlier tracking id. updateView stores a new one only when the server returns
        // one.
        preference.putString("firebase_trip_id", "");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Must run before fetchData, because fetchData and setValues dereference the view fields
        // with !!.
        initializeViews()
        dbhelper = DatabaseHelper(this)
        if (intent.extras != null) {
            // When the extra is missing, status stays false and nothing is written to the
            // database.
            status = intent.getBooleanExtra("Status", false)
        }
        fetchData()
        showHideStopOver()
        SpotsDialog.Builder()
            .setContext(this)
            .setMessage("Please Wait, Loading....!!!")
            .setCancelable(false).build()
        // When the stored expense list is observed empty, one charge row is seeded per fare
        // component held by the view model, using its list position as the row index.
        addExpenseViewModel.expenses.observe(this, Observer {
            if (it.isEmpty()) {
                addExpenseViewModel.getFareComponents?.forEachIndexed { index, getFareComponentsItem ->
                    addExpenseViewModel.insertChargesDetails(
                        FareholderContent.PlaceholderItem(
                            index,
                            getFareComponentsItem.key,
                            getFareComponentsItem.amount.toString(),
                            getFareComponentsItem.isApplicable,
                            getFareComponentsItem.isInclusive
                        )
                    )
                }

            }
        })

        // Every job status result from callUpdateJobStatusApi arrives here and drives the screen
        // transition in updateView.
        updateJobStatusViewModel.jobStatusResponse
            .observe(this@DriveTripStart) { value ->
                updateView(value.response)
            }

        // Loads the stored charges, and that result feeds the expenses observer above.
        addExpenseViewModel.getChargesDetails()
    }

    // An EMS trip starts on its own screen: SUNEMSTRIPSTART to the server, the trip master row from the packet.
    private fun startEmsTrip() {
        // The trip code comes from tripPacket[2], the shift time and shift type from the text
        // before '/' in fields 4 and 3, and the odometer and position from the last GPS values
        // held by the app.
        val trip = PlannedEmsTripDetails(tripPacket[2], tripPacket[4].split("/")[0], tripPacket[3].split("/")[0], helper.currentDateTime(),
            helper.gpsOdometer, GpsdataElements.latitude, GpsdataElements.longitude, "", "")
        GPRSService().write(helper.framePlannedTripStartCmd(trip.tripcode, GpsdataElements.latitude, GpsdataElements.longitude))
        // The TRIPAVAILABLE flag and the move to EmsTripStart wait for the async insert callback.
        // finish keeps this screen off the back stack.
        dbhelper!!.insertEmsTripMasterAsync(trip) { _, _ ->
            preference.putBoolean("TRIPAVAILABLE", true)
            startActivity(Intent(this, EmsTripStart::class.java))
            finish()
        }
    }

    /**
     * Shows a progress dialog, builds the base job status request and asks Util for the current
     * location, passing a JobStatusCallback for the request and status plus a completion lambda.
     */
    private fun callUpdateJobStatusApi(trip_status: String) {
        Util.showDialog(this@DriveTripStart, "Starting Trip..Please wait!!")
        val request = Util.createJobStatusRequest(this@DriveTripStart)
        Util.getCurrentLocation(this@DriveTripStart, JobStatusCallback(
            request, this@DriveTripStart, trip_status
        )) { isMockLocationSet: Boolean ->
            Util.hideDialog(this@DriveTripStart)
            // When a mock location is detected, a dialog is shown whose action runs this whole
            // method again with the same status.
            if (isMockLocationSet) showFakeLocationDialog {
                callUpdateJobStatusApi(
                    trip_status
                )
            } else {
                // Reached when the location lookup failed: the request carries the last
                // position held in GpsdataElements.
                request["lat"] = GpsdataElements.latitude
                request["lng"] = GpsdataElements.longitude
                // The API result is handed to the view model. Its LiveData observer in onCreate
                // then calls updateView.
                val pojo =
                    JobStatusApiService.updateJobStatus(
                        this@DriveTripStart,
                        request,
                        trip_status
                    )

                updateJobStatusViewModel.getJobStatusResponse(pojo)
            }
        }
    }

    private fun showHideStopOver() {
        // The request number from MMTREQUESTNO is appended to the endpoint. If that key is
        // missing, the request uses the bare endpoint.
        val URL = AppConstants.GET_STOPOVER_DETAILS + preference.getString("MMTREQUESTNO", "")

        val res = Response.Listener<JSONObject> { response ->
            val dataModel = Gson().fromJson(response.toString(), StopoverDataModel::class.java)

            // Only the third component of StopoverDataModel, the stop list, is used.
            val (_, _, stops) = dataModel
            // A null or empty stop list shows the plain start/end block instead of the stop list.
            if (stops == null || stops.isEmpty()) {
                findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.GONE
                findViewById<LinearLayout>(R.id.strt_end_details).visibility = View.VISIBLE
                return@Listener
            }
            findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.strt_end_details).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_stopover).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // The adapter gets the parsed stops directly. The vertical layout manager is set first
            // so that the list can lay out its rows.
            findViewById<RecyclerView>(R.id.rv_stopover).adapter = StopoverAdapter(
                stops,
                this
            )
        }

        // On a request error only the list is hidden. The start/end block keeps whatever
        // visibility the layout gives it.
        val error = Response.ErrorListener {
            findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.GONE
        }

        val addRequest = StopoverRequest(URL, res, error)
        // Each call creates a new queue. It is stored so that onDestroy can stop it.
        val queue = Volley.newRequestQueue(this)
        stopoverQueue = queue
        queue.add(addRequest)
    }

    /**
     * Handles the job status response. The analytics event and dialog dismissal come first, then
     * the tracking id is set up, then flags are stored, and only after that is the status checked.
     */
    private fun updateView(data: ResponseData) {
        callStartFromGarageEvents()
        Util.hideDialog(this@DriveTripStart)
        if (null == data.firebase_trip_id || data.firebase_trip_id.isBlank()) {
            // A missing or blank tracking id logs a TrackingFailure event with the RAC job number,
            // or an empty string when there is no RAC trip.
            sendTrackingFailure(racTripDetails?.jobNo ?: "")
        } else {
            RbTracker.startLocationPush(
                this@DriveTripStart,
                data.firebase_trip_id
            )
            preference.putString("firebase_trip_id", data.firebase_trip_id);
            // Once location push has started with the server's id, any running TrackingService is
            // stopped.
            helper.run {
                if (isMyServiceRunning(
                        TrackingService::class.java
                    )
                ) stopService(Intent(this@DriveTripStart, TrackingService::class.java))
            }
        }
        // These three flags are saved before the force-close and status checks, so they persist
        // even when the trip does not start.
        preference.putBoolean("show_odometer", data.show_odometer)
        preference.putBoolean("show_Tripend", data.show_Tripend)
        preference.putBoolean("FARE_COMPONENT", data.show_fare_components)
        // A force-close deletes the stored RAC trip and returns to HomeActivity, skipping every
        // later step.
        if (data.forceCloseStatus) {
            showToast(data.response)
            dbhelper?.deleteRACTripDetails()
            startActivity(Intent(this@DriveTripStart, HomeActivity::class.java))
            finish()
            return
        }
        // On a failed status the driver stays on this screen with the message and can press start
        // again.
        if (!data.status) {
            showToast(data.message)
            return
        }
        // The server's fare components are appended to the view model's list, then the charges are
        // reloaded.
        addExpenseViewModel.getFareComponents?.addAll(data.farecomponents)
        addExpenseViewModel.getChargesDetails()
        // Saves the start time and GPS odometer against the RAC job number. These updates run only
        // on this RAC path, where racTripDetails is set.
        dbhelper?.updateRACTripData(
            "RACTRIPSTARTTIME",
            helper.currentDateTime(),
            racTripDetails!!.jobNo
        )
        dbhelper?.updateRACTripData(
            "RACTRIPSTARTODOMETER",
            helper.gpsOdometer,
            racTripDetails!!.jobNo
        )
        preference.putString("RACCRNVAL", data.CRN)
        preference.putBoolean("TRIPAVAILABLE", true)
        preference.putString("RouteData", "")
        // Clears the RAC manual values held in preferences so the new trip begins without them.
        preference.clearRACManualValues()
        // The audit screen opens only when four conditions hold: remote config audit_screen_number
        // is 1, the booking type flag matches ignoring case, driver_audit_flow is on, and
        // auditflowcomplete is not yet set. Otherwise the pickup screen opens.
        if (FirebaseRemoteConfig.getInstance()
                .getLong("audit_screen_number")
                .toInt() == 1 && data.bookingtype_flag
                .equals(
                    "RYD",
                    ignoreCase = true
                )
            && FirebaseRemoteConfig.getInstance().getBoolean("driver_audit_flow")
            && !preference.getBoolean("auditflowcomplete", false)
        ) {
            val intent =
                Intent(this@DriveTripStart, AuditActivity::class.java)
            intent.putExtra("jobid", data.bookingId)
            intent.putExtra("bookingtype_flag", data.bookingtype_flag)
            intent.putExtra("audit_screen_number", 1)
            startActivity(intent)
            finish()
        } else {
            startActivity(Intent(this@DriveTripStart, ProceedingPickup::class.java))
            finish()
        }
    }

    override fun messageReceived(message: String) {}
    override fun onResume() {
        super.onResume()
        // Runs the GPS enable check every time the screen returns to the foreground.
        EnableGps(this@DriveTripStart)
    }

    override fun onDestroy() {
        // Stops the stopover queue's dispatchers so no more stopover requests are processed after
        // the activity is destroyed.
        stopoverQueue?.stop()
        stopoverQueue = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back always goes to HomeActivity and finishes this screen, whatever screen came before.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Binds the view fields and wires the start and support buttons. A failed lookup or cast is
     * caught, which leaves the later fields null.
     */
    private fun initializeViews() {
        try {
            LLEMSDetails = findViewById<View>(com.lorralin.rydecaptain.R.id.LL_EMSDetails) as LinearLayout
            txtfacility = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_facility) as TextView
            txtshifttype = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_shifttype) as TextView
            txtshifttime = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_shifttime) as TextView
            txttripcode = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_tripcode) as TextView
            LLRACDetails = findViewById<View>(com.lorralin.rydecaptain.R.id.LL_RACDetails) as LinearLayout
            txttriptype = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_triptype) as TextView
            txtpickuptime = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_pickuptime) as TextView
            txtendplace = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_endplace) as TextView
            txtendtime = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_endtime) as TextView
            txtstartplace = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_startplace) as TextView
            txtstarttime = findViewById<View>(com.lorralin.rydecaptain.R.id.txt_starttime) as TextView // initializing textviews
            var start = findViewById<View>(com.lorralin.rydecaptain.R.id.btn_startTrip) as Button
            start.setOnClickListener {
                // The job type is read again at tap time: EMS jobs start locally, and any other
                // job type goes through the job status API.
                if (preference!!.getInt("JOBTYPEVAL", 0) == 1) startEmsTrip() else callUpdateJobStatusApi(JobStatusEvents.START)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Only a missing drawable resource is caught here. The click listener below is set either
        // way.
        try {
            (findViewById<View>(R.id.tv_call_support) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                com.lorralin.rydecaptain.R.drawable.ic_action_call,
                0,
                0,
                0
            )
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        (findViewById<View>(R.id.tv_call_support) as TextView).setOnClickListener {
            // Dials the support_number value from remote config.
            helper.makeCall(
                this,
                FirebaseRemoteConfig.getInstance().getString("support_number")
            )
        }
    }


    /**
     * Assigns a fresh map of the driver's login and trip details to the start-from-garage event
     * object's maps property, then passes that object to the events setup.
     */
    private fun callStartFromGarageEvents() {
        val mapData = DriverAppTagEvents.START_FROM_GARAGE_RYD_CAPTAIN
        mapData.maps = hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to (LoginOTpData.location?.latitude
                .toString() + " , " + LoginOTpData.location?.longitude),
            RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to LoginOTpData.otpEntered,
            RydeEventsSetup.duty_mode to LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus
        )
        PlaceholderContent.rydeEventsSetup.passRydeEvents(mapData)
    }

    /**
     * Logs a TrackingFailure analytics event with the request number, the current time in epoch
     * milliseconds, a fixed message and a Failure status. Any exception, for example a null
     * analytics instance, is caught and only printed.
     */
    private fun sendTrackingFailure(reqNo: String) {
        try {
            var errorBundle = Bundle()
            errorBundle.putString("id", reqNo)
            errorBundle.putString("timestamp", Date().getTime().toString())
            errorBundle.putString("error_message", "Firebase trip_id not found")
            errorBundle.putString("status", "Failure")
            mFirebaseAnalytics!!.logEvent("TrackingFailure", errorBundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
