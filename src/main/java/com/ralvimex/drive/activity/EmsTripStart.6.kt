package com.ralvimex.drive.activity

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONException
import org.json.JSONObject

class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    companion object {

        private var newhelper: Helper? = null

    }

    private var alert: AlertDialog? = null
    private var dbhelper: DatabaseHelper? = null
    private val employeeDetails = ArrayList<EmsEmployeeDetails>()
    private val selected_ids = ArrayList<String>()

    private var handler: Handler? = null
    private var myRunnable: Runnable? = null

    private var mAdapter: EmsTripListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var txtempcount: TextView? = null
    private var txttriprouteid: TextView? = null

    internal var selectedEmployee: EmsEmployeeDetails? = null

    private var tripDetails: EmsTripDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ems_trip_start)
        initializeViews()
        setOnClickListeners()
        dbhelper = DatabaseHelper(this)
        // This is held in the companion object, so every new instance of this screen replaces the
        // one value shared by all of them.
        newhelper = Helper(this)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view_empdetails)
        // The adapter keeps this same list instance, so in-place status changes show up after
        // notifyDataSetChanged.
        mAdapter = EmsTripListAdapter(employeeDetails, this)
        val manager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = manager
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        preference!!.putString("DEVICESTATUS", "4")
        // This must run after initializeViews, because it writes into txttriprouteid.
        initializeValues()
        try {
            LongOperation(this).execute("")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search by employee id. It returns the first match, or null when the id is not in the
     * list.
     */
    private fun getEmployeeData(id: String): EmsEmployeeDetails? {

        for (index in employeeDetails.indices) {
            if (employeeDetails[index].empid == id) {
                return employeeDetails[index]
            }
        }
        return null

    }

    private fun updateReachedPickupStatus() {
        val `object` = JSONObject()
        try {
            `object`.put("ShiftId", helper!!.shiftId)
            `object`.put("TripCode", tripDetails!!.tripcode)
            `object`.put("EmployeeID", selectedEmployee!!.empid)
            `object`.put("EmpLocationReachedTime", helper!!.currentDateTime())
            `object`.put("UnitNO", helper!!.imeino)
            `object`.put("LAT", GpsdataElements.latitude)
            `object`.put("LON", GpsdataElements.longitude)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mngr = RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    val status = response.getBoolean("Status")
                    if (!status) {
                        Toast.makeText(this@EmsTripStart, "server connection error", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The employee is queued and flagged only when the server reports success. A
                    // missing "Status" key returns before the timer is set.
                    preference!!.setEMSTaxiTripDetails("Empid_" + selectedEmployee!!.empid, true)
                    setBottomsheetUI(selectedEmployee)
                    // selected_ids works as a first-in, first-out queue. Both the timer and the
                    // leaving update consume it from index 0.
                    selected_ids.add(selectedEmployee!!.empid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }

                try {
                    handler = Handler()
                    // After the configured number of minutes, prompt to move on if the employee has not boarded yet.
                    myRunnable = Runnable {
                        // This reads the head of the queue, which is the oldest id still pending
                        // and not necessarily the one just added. An id that is not in the
                        // employee list makes the lookup return null and throws.
                        val id = selected_ids[0]
                        val details = getEmployeeData(id)
                        if (details!!.status == "0") {
                            shownewAlertDialog()
                        } else {
                            // An employee who has boarded by the time the timer fires is removed
                            // from the queue without any prompt.
                            if (selected_ids.size > 0) {
                                selected_ids.removeAt(0)
                            }
                        }
                    }
                    // The duration is read in minutes. The default "3" gives 3 * 60 * 1000 =
                    // 180000 ms. A non-numeric value throws, the catch below takes it, and no
                    // prompt is scheduled.
                    val time = preference!!.getString("ReachedLocationDuration", "3").toInt()
                    handler!!.postDelayed(myRunnable!!, (time * 60 * 1000).toLong())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(errorString: String) {
                Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
            }
        })
        mngr.makeRequest("UpdateEmployeeReachedTime", `object`)
    }

    private fun updateLocationLeavingStatus(id: String) {
        val `object` = JSONObject()
        try {
            `object`.put("ShiftId", helper!!.shiftId)
            `object`.put("TripCode", tripDetails!!.tripcode)
            `object`.put("EmployeeID", id)
            `object`.put("EmpLocationLeavingTime", helper!!.currentDateTime())
            `object`.put("UnitNO", helper!!.imeino)
            `object`.put("LAT", GpsdataElements.latitude)
            `object`.put("LON", GpsdataElements.longitude)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mngr = RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    val status = response.getBoolean("Status")
                    if (status) {
                        // The head of the queue is removed only when the server accepts the
                        // leaving update. On failure it stays queued.
                        if (selected_ids.size > 0) {
                            selected_ids.removeAt(0)
                        }
                    } else {
                        Toast.makeText(this@EmsTripStart, "server connection error", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(errorString: String) {
                Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
            }
        })
        mngr.makeRequest("UpdateEmployeeSetLocationStatus", `object`)
    }

    override fun messageReceived(message: String) {
        processMessage(message)
    }

    private fun processMessage(data: String) {
        // The message is comma-separated with trailing empty fields dropped. Fields up to index 6
        // are read below, so a message with fewer than seven fields throws before anything is
        // updated.
        val msgArray = data.split("[,]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (!msgArray[0].equals("SUNEMPTOUCH", ignoreCase = true)) return
        // Field 6 selects the action. Field 5 carries the text shown in the dialogs. Any other
        // value is ignored.
        when (msgArray[6]) {
            "2" -> runOnUiThread {
                showAlertDialog("", msgArray[5], true, false, { dialog, _ -> dialog.dismiss() }, null)
            }
            "3" -> runOnUiThread {
                showAlertDialog("", msgArray[5], true, false, { dialog, _ -> dialog.dismiss() }, null)
            }
            "5" -> if (preference!!.getString("EMPLOYEESTATUSSCANTYPE", "0") == "0") {
                for (employeeDetails in this.employeeDetails) {
                    if (msgArray[2] == employeeDetails.empid) {
                        Log.e("TOUCH Activity", "ACITVITY  : " + employeeDetails.status)
                        runOnUiThread {
                            // Each touch moves status one step, "0" to "1" (login) then "1" to "2"
                            // (logout). At "2" nothing changes, but the toast and refresh still
                            // run.
                            if (employeeDetails.status == "0") {
                                employeeDetails.status = "1"
                                val logincount = Integer.parseInt(tripDetails!!.logincount) + 1
                                dbhelper!!.updateEmpData("STATUS", "1", msgArray[1])
                                dbhelper!!.updateTripMasterData("LOGIN", logincount.toString(), employeeDetails.empid)
                                tripDetails!!.logincount = logincount.toString()
                                val gprsService = GPRSService()
                                gprsService.write(helper!!.employeeLogStatus(msgArray[2], 1, "SUNEMPLOGIN", 0, msgArray[1], 0))
                            } else if (employeeDetails.status == "1") {
                                employeeDetails.status = "2"
                                val logoutcount = Integer.parseInt(tripDetails!!.logoutcount) + 1
                                dbhelper!!.updateEmpData("STATUS", "2", msgArray[1])
                                dbhelper!!.updateTripMasterData("LOGOUT", logoutcount.toString(), employeeDetails.empid)
                                tripDetails!!.logoutcount = logoutcount.toString()
                                val gprsService = GPRSService()
                                gprsService.write(helper!!.employeeLogStatus(msgArray[2], 1, "SUNEMPLOGOUT", 0, msgArray[1], 0))
                            }
                            showToast("Employee Status Updated for " + employeeDetails.name)
                            refreshRecyclerView(false)
                        }
                        // Stops at the first employee with this id. The status change itself runs
                        // later, on the UI thread.
                        break
                    }
                }
            } else {
                // There is no break here, so every employee whose trip code equals field 2 is
                // updated. The login or logout count rises once per match.
                for (employeeDetails in this.employeeDetails) {
                    if (msgArray[2] == employeeDetails.tripcode) {
                        when (msgArray[4]) {
                            "OAST" -> runOnUiThread {
                                if (tripDetails!!.tripcode.contains(msgArray[2])) {
                                    employeeDetails.status = "1"
                                    val logincount = Integer.parseInt(tripDetails!!.logincount) + 1
                                    dbhelper!!.updateEmpData("STATUS", "1", msgArray[3])
                                    dbhelper!!.updateTripMasterData("LOGIN", logincount.toString(), msgArray[2])
                                    tripDetails!!.logincount = logincount.toString()
                                    val gprsService = GPRSService()
                                    gprsService.write(helper!!.employeeLogStatus(employeeDetails.empid, 1, "SUNEMPLOGIN", 0, employeeDetails.tripcode, 0))
                                    showAlertDialog("", msgArray[5], true, true, { dialog, _ -> dialog.dismiss() }, null)
                                    refreshRecyclerView(false)
                                }
                            }
                            "DAST" -> runOnUiThread {
                                if (tripDetails!!.tripcode.contains(msgArray[2])) {
                                    employeeDetails.status = "2"
                                    val logoutcount = Integer.parseInt(tripDetails!!.logoutcount) + 1
                                    dbhelper!!.updateEmpData("STATUS", "2", msgArray[3])
                                    dbhelper!!.updateTripMasterData("LOGOUT", logoutcount.toString(), msgArray[2])
                                    tripDetails!!.logoutcount = logoutcount.toString()
                                    val gprsService = GPRSService()
                                    gprsService.write(helper!!.employeeLogStatus(employeeDetails.empid, 1, "SUNEMPLOGOUT", 0, employeeDetails.tripcode, 0))
                                    showAlertDialog("", msgArray[5], true, true, { dialog, _ -> dialog.dismiss() }, null)
                                    refreshRecyclerView(false)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    fun shownewAlertDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Move to next pick up point").setCancelable(false).setPositiveButton("ok") { dialog, arg1 ->
                dialog.dismiss()
                // This confirms leaving for the queue head, which is the same id that the timer
                // checked.
                val id = selected_ids[0]
                updateLocationLeavingStatus(id)
            }
            alert = builder.create()
            alert!!.setTitle("Alert")
            alert!!.setCancelable(false)
            alert!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setConfiguration()
    }


    private fun refreshRecyclerView(isDownSwipe: Boolean) {
        // With an empty list, neither the adapter nor the count label is touched, so the label
        // keeps its previous text.
        if (employeeDetails.size > 0) {
            mAdapter!!.notifyDataSetChanged()
            if (isDownSwipe) {
                // A downward swipe scrolls to the last row, size - 1. For example, 5 employees
                // scroll to position 4.
                recyclerView!!.scrollToPosition(employeeDetails.size - 1)
            }
            txtempcount!!.text = employeeDetails.size.toString()
        }
    }

    private fun initializeValues() {
        txttriprouteid!!.text = preference!!.getString("TRIPID", "N/A")
    }


    override fun saveScreenPosition(preference: SharedPreference) {
        // Stores this screen's class name under "LASTACTIVITY".
        preference.putString("LASTACTIVITY", EmsTripStart::class.java.name)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
