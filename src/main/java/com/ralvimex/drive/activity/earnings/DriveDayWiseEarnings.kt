/*
 * Shows a list of earnings rows for one selected day, built from JSON stored in the "Earnings"
 * preferences file. onCreate calls initialize before addToAdapter, because addToAdapter needs the
 * preferences, the empty list and the RecyclerView that initialize sets up. Any exception in
 * either step is printed and swallowed, so a bad or missing entry leaves the screen with its
 * header and an empty list. A server message closes this screen and opens the home screen.
 */
package com.ralvimex.drive.activity.earnings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.BaseActivity
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.adapter.FuelMonthlyEarningAdapter
import com.ralvimex.drive.model.FuelDashboardModel
import com.ralvimex.drive.utilities.SharedPreference

import org.json.JSONObject

//Used for below functions
//1. Refer views from the xml files using findViewById
//2. Add the data into the adapter and show into the list
//3.Responsible for opening the back page/activity
//=============================================================================================
class DriveDayWiseEarnings : BaseActivity() {

    private var mListView: RecyclerView? = null
    private var daywiseEarningsAdapter: FuelMonthlyEarningAdapter? = null
    private var img_Back: ImageView? = null

    private var dayWiseEarningsData: ArrayList<FuelDashboardModel>? = null
    private var preferences: SharedPreferences? = null


    private var mtxt_header: TextView? = null

    // Activity Start
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_daywise_earnings)

        initialize()

        addToAdapter()

    }


    // Declare and Initialize the values
    private fun initialize() {
        try {
            // Both the header date and the day-wise JSON are read from this one "Earnings" file.
            preferences = getSharedPreferences("Earnings", Context.MODE_PRIVATE)
            dayWiseEarningsData = ArrayList()
            mListView = findViewById(R.id.list_monthlyEarnings)
            mtxt_header = findViewById(R.id.txt_header)
            // Shows "N/A" when no date was saved under SELECTEDDATE.
            mtxt_header!!.text = preferences!!.getString("SELECTEDDATE", "N/A")
            img_Back = findViewById(R.id.img_back)
            img_Back!!.setOnClickListener { onBackPressed() }


            //Hide amount according to menu status
            if (preference.getBoolean("AMOUNTHIDESTATUS", false)) {
                // INVISIBLE rather than GONE keeps the amount label's space in the layout; the
                // flag comes from preference, not from the Earnings file held in preferences.
                findViewById<View>(R.id.txt_earning_Amount).visibility = View.INVISIBLE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Add the data to the Adapter
    private fun addToAdapter() {
        try {
            dayWiseEarningsData!!.clear()

            // With no saved entry, the empty default makes JSONObject throw, so the catch below
            // runs and no adapter is attached.
            val earningsData = preferences!!.getString("DAYWISEEARNINGS", "")
            val json = JSONObject(earningsData)

            // Used for earnings for each day
            val daywisearnings = json.getJSONArray("DayWiseEarnings")
            // Only the first element's Status decides whether any row is shown; an empty array
            // throws here and ends in the catch.
            val innerObjStatus = daywisearnings.getJSONObject(0)
            val status = innerObjStatus.getBoolean("Status")
            if (status) {
                (0 until daywisearnings.length()).map { daywisearnings.getJSONObject(it) }.forEach {
                    val modelDayWiseEarnings = FuelDashboardModel()
                    modelDayWiseEarnings.setTripDate(it.getString("TripNo"))
                    modelDayWiseEarnings.setTotalAmount(it.getString("Amount"))
                    // Distance and Duration share one cell on two lines; for example "4.2" and
                    // "15" give "4.2\n15".
                    modelDayWiseEarnings.setTotalTrips(it.getString("Distance") + "\n" + it.getString("Duration"))
                    dayWiseEarningsData!!.add(modelDayWiseEarnings)
                }
                val mLayoutManager = LinearLayoutManager(this)
                mListView!!.layoutManager = mLayoutManager
                // Each call adds another divider; addToAdapter runs once, from onCreate.
                mListView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                mListView!!.itemAnimator = DefaultItemAnimator()
                daywiseEarningsAdapter = FuelMonthlyEarningAdapter(this, dayWiseEarningsData!!, null)
                mListView!!.adapter = daywiseEarningsAdapter

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // On back pressed
    override fun onBackPressed() {
        super.onBackPressed()
        // Ends the activity after the default back handling.
        finish()
    }

    // Opens the home screen with the received server message
    override fun messageReceived(message: String) {

        // Passes the message under the "ServerMsg" extra, and finish keeps this screen from
        // staying behind the home screen.
        startActivity(Intent(this, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    /**
     * Nothing is saved for this screen.
     */
    override fun saveScreenPosition(preference: SharedPreference) {

    }
}
