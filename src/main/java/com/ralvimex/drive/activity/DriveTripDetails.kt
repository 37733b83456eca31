/*
 * Shows one trip's details from a JSON string passed in the intent extra "TripDetails". onCreate
 * binds the views and attaches an adapter over employeeList before parsing, so processResponse can
 * fill that same list and then refresh the adapter. The JobType field picks which of two panels is
 * visible. "EMS" trips fill the trip header and an employee list decoded from the delimited
 * EmpDetails string, while any other value fills the pickup and drop-off fields. A missing extra,
 * a null value or any parse error closes the activity.
 */
package com.ralvimex.drive.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.model.EmsEmployeeDetails
import org.json.JSONObject

class DriveTripDetails : AppCompatActivity() {
    internal lateinit var recyclerView: RecyclerView
    private var response: String? = null
    /**
     * The adapter holds this list, so rows are added to it in place rather than by assigning a new
     * list.
     */
    private val employeeList = ArrayList<EmsEmployeeDetails>()
    internal lateinit var mAdapter: EmsTripListAdapter
    internal lateinit var mtxt_tripcode: TextView
    internal lateinit var mtxt_shifttime: TextView
    internal lateinit var mtxt_shifttype: TextView
    internal lateinit var mtxt_facility: TextView
    internal lateinit var mtxt_pickuptime: TextView
    internal lateinit var mtxt_triptype: TextView
    internal lateinit var mtxt_startplace: TextView
    internal lateinit var mtxt_endplace: TextView
    internal lateinit var mLL_EMSDetails: LinearLayout
    internal lateinit var mLL_RACDetails: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_trip_details)
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        mtxt_tripcode = findViewById(R.id.txt_tripcode) as TextView
        mtxt_shifttime = findViewById(R.id.txt_shifttime) as TextView
        mtxt_shifttype = findViewById(R.id.txt_shifttype) as TextView
        mtxt_facility = findViewById(R.id.txt_facility) as TextView
        mtxt_pickuptime = findViewById(R.id.txt_pickuptime) as TextView
        mtxt_triptype = findViewById(R.id.txt_triptype) as TextView
        mtxt_startplace = findViewById(R.id.txt_startplace) as TextView
        mtxt_endplace = findViewById(R.id.txt_endplace) as TextView
        mLL_EMSDetails = findViewById(R.id.LL_EMSDetails) as LinearLayout
        mLL_RACDetails = findViewById(R.id.LL_RACDetails) as LinearLayout
        // The adapter is created over the still-empty list with a null second argument. It shows
        // rows only after processResponse appends them and calls notifyDataSetChanged.
        mAdapter = EmsTripListAdapter(employeeList,null)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setAdapter(mAdapter)

        // finish() only schedules the close, so onCreate keeps running and still attaches the
        // close listener below.
        if (intent.hasExtra("TripDetails")) {

            response = intent.getStringExtra("TripDetails")

            if (response != null) {
                processResponse(response!!)
            } else {
                finish()
            }
        } else {
            finish()
        }

        findViewById<View>(R.id.txt_close).setOnClickListener { finish() }
    }

    private fun processResponse(response: String) {
        try {
            val respObj = JSONObject(response)
            // getString throws if a key is absent, and the catch then closes the screen. The check
            // below is exact and case-sensitive, so "ems" takes the non-EMS branch.
            val jobType = respObj.getString("JobType")

            if (jobType == "EMS") {
                mLL_EMSDetails.visibility = View.VISIBLE
                mLL_RACDetails.visibility = View.GONE
                val empdetails = respObj.getString("EmpDetails")
                mtxt_tripcode.text = respObj.getString("TripCode")
                mtxt_shifttime.text = respObj.getString("ShiftTime")
                mtxt_shifttype.text = respObj.getString("shiftType")
                mtxt_facility.text  = respObj.getString("facilityName")
                // Employees are separated by ';', their fields by '~'
                val employeeEntries = empdetails.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val arr_len = employeeEntries.size

                for (p in 0 until arr_len) {
                    var EmployeeName = ""
                    var Address = ""
                    var Gender = ""
                    // This re-splits the whole string on every pass, but it yields the same entry
                    // as employeeEntries[p].
                    val employeeEntry = empdetails.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[p]
                    // Only fields 0 (name), 1 (address) and 5 (gender) are read, and fields 2 to 4
                    // are ignored.
                    EmployeeName = employeeEntry.split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    Address = employeeEntry.split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    // Index 5 needs at least six '~' fields. Trailing empty fields are dropped
                    // first, so "a~b~c~d~e~" leaves five and throws. The catch then closes the
                    // screen.
                    val genderField = employeeEntry.split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[5].trim { it <= ' ' }
                    // Only an uppercase "M" prefix after trimming counts as male. For example, "
                    // Male " gives Male, but "male" or a blank field gives Female.
                    if (genderField.startsWith("M")) {
                        Gender = "Male"
                    } else {
                        Gender = "Female"
                    }
                    val mas_pickup_details = EmsEmployeeDetails(EmployeeName, Address, Gender)
                    employeeList.add(mas_pickup_details)
                }
                // One refresh runs after all rows are appended, not one per employee.
                mAdapter.notifyDataSetChanged()
            } else {
                // Any JobType other than "EMS" shows the second panel and leaves the employee list
                // empty.
                mLL_EMSDetails.visibility = View.GONE
                mLL_RACDetails.visibility = View.VISIBLE
                mtxt_pickuptime.text = respObj.getString("PickupTime")
                mtxt_triptype.text = respObj.getString("TripType")
                mtxt_startplace.text = respObj.getString("PickupAddress")
                mtxt_endplace.text = respObj.getString("DropOffAddress")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Rows appended before the failing entry stay in the list, and the adapter is
            // refreshed before the screen closes.
            mAdapter.notifyDataSetChanged()
            finish()
        }

    }
}
