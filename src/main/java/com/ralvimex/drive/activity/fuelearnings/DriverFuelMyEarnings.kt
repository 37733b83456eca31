/*
 * Fills the month list from the cached "MyEarnings" JSON when the screen is created. A tap on a
 * month sends the chosen month and year through RequestManager, with the month's trip count and
 * total passed to MonthlyEarningsResponseCallback. The screen keeps no state of its own, so every
 * reply is handled by that callback.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.BaseActivity
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.adapter.FuelMyEarningsAdapter
import com.ralvimex.drive.model.FuelMyEarningsModel
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.utilities.SharedPreference

import org.json.JSONObject

/**
 * Fuel earnings by month, read from the "MyEarnings" reply that FuelDashboardFragment caches in the
 * preferences named after the package. Viewing a month fetches its daily list, which
 * MonthlyEarningsResponseCallback hands on to DriverFuelMonthlyEarnings.
 */
class DriverFuelMyEarnings : BaseActivity(), FuelMyEarningsAdapter.MyEarningsonClickListener {

    /**
     * A server message closes this screen and opens Home with the message.
     */
    override fun messageReceived(message: String) {
        startActivity(Intent(this, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_fuel_myearnings)
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
        addToAdapter()
    }

    // Rows come from EarningsListMonthWise when its first entry's Status is true; otherwise, or
    // when nothing is cached, the empty message is shown.
    private fun addToAdapter() {
        val list = findViewById<RecyclerView>(R.id.list_myEarnings)
        try {
            val cached = getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("MyEarnings", "")
            // An empty or missing cache cannot be parsed, so the catch leads to the empty message.
            val earnings = JSONObject(cached!!).getJSONArray("EarningsListMonthWise")
            // Only the first entry's Status is checked. An empty array throws here, and so does
            // any row missing a field, and either case hides the whole list.
            if (earnings.getJSONObject(0).getBoolean("Status")) {
                val rows = ArrayList<FuelMyEarningsModel>()
                for (i in 0 until earnings.length()) {
                    val earn = earnings.getJSONObject(i)
                    val model = FuelMyEarningsModel()
                    model.setMonthName(earn.getString("MonthName"))
                    model.setTotalAmount(earn.getString("TotalAmount"))
                    model.setTotalTrips(earn.getString("NoofTrips"))
                    model.setMonth(earn.getInt("Month"))
                    model.setYear(earn.getInt("Year"))
                    rows.add(model)
                }
                list.layoutManager = LinearLayoutManager(this)
                list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                list.adapter = FuelMyEarningsAdapter(this, rows, this)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a false Status and after any exception in parsing.
        list.visibility = View.GONE
        findViewById<View>(R.id.txt_noRequest).visibility = View.VISIBLE
    }

    // Asks for the chosen month's daily fuel earnings with the same body as the fuel dashboard
    // plus Month (1-12) and Year.
    override fun onClick(totalTrips: String, totalAmount: String, month: Int, year: Int, monthName: String) {
        try {
            val params = JSONObject()
            // Unitno is the stored DEVICEIMEI, with helper.getIMEINO() passed as the fallback.
            params.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()))
            params.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"))
            params.put("ShiftID", preference.getDriverDetails("ShiftId"))
            params.put("Month", month)
            params.put("Year", year)
            // The month's trip count and total are passed to the callback along with the month and
            // year, so they go with the reply to the next screen.
            RequestManager(this, true, "Please Wait",
                MonthlyEarningsResponseCallback(this, totalTrips, totalAmount, month, year))
                .makeRequest("FuelMonthlyEarningsList", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back only closes the screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * This screen records no position.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
    }
}
