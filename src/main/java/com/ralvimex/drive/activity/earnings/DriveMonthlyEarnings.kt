/*
 * Shows one month of a driver's earnings as a list of days, read from a JSON string cached in the
 * "Earnings" shared preferences, and lets the user narrow the list to a from/to day range.
 * onCreate reads the stored month, year, job type and header, then addToAdapter fills the list
 * with every day. Tapping the from field resets any range and opens a picker limited to the
 * requested month. Tapping the to field checks the from date and opens a second picker that starts
 * the day after it; picking a to date makes filterResults rebuild the list by day of month.
 * Tapping a row asks the server for that day's earnings, caches the reply with the date, and opens
 * DriveDayWiseEarnings.
 */
package com.ralvimex.drive.activity.earnings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.BaseActivity
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.adapter.FuelMonthlyEarningAdapter
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.FuelDashboardModel
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.utilities.Datepicker
import com.ralvimex.drive.utilities.SharedPreference

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import org.json.JSONObject

/**
 * Also acts as the adapter's row listener, so onClick(String) gets the date of a tapped row while
 * onClick(View) handles the back, refresh and date controls.
 */
class DriveMonthlyEarnings : BaseActivity(), View.OnClickListener,
    FuelMonthlyEarningAdapter.FuelMonthlyEarningListener {
    private lateinit var img_Back: ImageView
    private lateinit var img_Refresh: ImageView
    private lateinit var mListView: RecyclerView
    private lateinit var mtxt_fromDate: TextView
    private lateinit var mtxt_toDate: TextView
    private lateinit var calendar: Calendar
    private lateinit var monthlyEarningsAdapter: FuelMonthlyEarningAdapter
    /**
     * myFiltereddata holds only the rows inside the chosen day range and monthlyEarningsData holds
     * all rows; each is cleared and refilled before a new adapter is set.
     */
    private lateinit var myFiltereddata: ArrayList<FuelDashboardModel>
    private lateinit var monthlyEarningsData: ArrayList<FuelDashboardModel>
    private lateinit var preferences: SharedPreferences
    private lateinit var sharedPreferences: SharedPreference
    /**
     * requestedMonth is used as 1-based: showDateTimePickerDialog subtracts 1 before building a
     * GregorianCalendar, so a stored 3 becomes Calendar.MONTH 2, which is March.
     */
    private var requestedMonth: Int = 0
    private var requestedYear: Int = 0
    private var requestedJobType: String? = null
    /**
     * Both bounds are reset each time a picker opens, and validateFromDate reads mMinimumDate as
     * it was left by the most recent picker.
     */
    private lateinit var mMinimumDate: Calendar
    private lateinit var mMaximumDate: Calendar
    /**
     * The from and to fields hold text in this pattern, and the day and month helpers parse it
     * back, so the pattern and those helpers must change together.
     */
    private var formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private lateinit var mtxt_header: TextView


    //Opens the home screen with the received server message
    override fun messageReceived(message: String) {
        startActivity(Intent(this@DriveMonthlyEarnings, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    /**
     * initialize must run before onClickListener and addToAdapter, because both use the views and
     * lists it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_monthly_earnings)
        Log.e("LifeCycle__", "onCreate_B")
        initialize()
        onClickListener()
        addToAdapter()
    }

    override fun onStart() {
        super.onStart()
        Log.e("LifeCycle__", "onStart_B")
    }

    override fun onResume() {
        super.onResume()
        Log.e("LifeCycle__", "onResume_B")
    }

    override fun onRestart() {
        super.onRestart()
        Log.e("LifeCycle__", "onRestart_B")
    }

    override fun onPause() {
        super.onPause()
        Log.e("LifeCycle__", "onPause_B")
    }

    override fun onStop() {
        super.onStop()
        Log.e("LifeCycle__", "onStop_B")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("LifeCycle__", "onDestroy_B")
    }

    private fun initialize() {
        try {
            preferences = getSharedPreferences("Earnings", Context.MODE_PRIVATE)
            sharedPreferences = SharedPreference(this)
            myFiltereddata = ArrayList()
            monthlyEarningsData = ArrayList()
            img_Back = findViewById(R.id.img_back)
            mListView = findViewById(R.id.list_monthlyEarnings)
            img_Refresh = findViewById(R.id.img_refresh)
            mtxt_fromDate = findViewById(R.id.txt_fromDate)
            mtxt_toDate = findViewById(R.id.txt_toDate)
            mtxt_header = findViewById(R.id.txt_header)
            calendar = Calendar.getInstance()
            // The header falls back to the name of the current month when no "MonthName" is
            // stored.
            requestedMonth = preferences.getInt("Month", 2)
            requestedYear = preferences.getInt("Year", 1)
            requestedJobType = preferences.getString("SELECTEDJOBTYPE", "EMS")
            mtxt_header.text = preferences.getString("MonthName", DateFormat.format("MMMM", Date()).toString())
            // The amount column header is hidden when the AMOUNTHIDESTATUS flag is set in the
            // app's SharedPreference wrapper.
            if (sharedPreferences.getBoolean("AMOUNTHIDESTATUS", false)) {
                findViewById<View>(R.id.txt_amount_monthly).visibility = View.GONE
            }

            val mLayoutManager = LinearLayoutManager(this)
            mListView.layoutManager = mLayoutManager
            mListView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
            mListView.itemAnimator = DefaultItemAnimator()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onClickListener() {
        img_Back.setOnClickListener(this)
        img_Refresh.setOnClickListener(this)
        mtxt_fromDate.setOnClickListener(this)
        mtxt_toDate.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> onBackPressed()
            R.id.img_refresh -> clearFilters()
            R.id.txt_fromDate -> {
                // A new from date clears the to date and restores the full list before the picker
                // opens, so a range from an earlier choice is not left on screen; the picker
                // starts at day 1 of the requested month.
                mtxt_toDate.text = null
                addToAdapter()
                showDateTimePickerDialog(requestedMonth, requestedYear, 1, mtxt_fromDate)
            }
            // The to picker opens only once a from date has been chosen.
            R.id.txt_toDate -> if (!TextUtils.isEmpty(mtxt_fromDate.text.toString()))
                validateFromDate()
            else
                Toast.makeText(this, "Select From Date", Toast.LENGTH_SHORT).show()
            else -> {

            }
        }
    }

    private fun clearFilters() {
        // Acts only when the from field holds more than two characters, that is, when a date has
        // been picked; otherwise there is no range to reset.
        if (mtxt_fromDate.text.toString().length > 2) {
            mtxt_fromDate.text = null
            mtxt_toDate.text = null
            addToAdapter()
        }
    }

    private fun validateFromDate() {
        try {
            val fromDate = mtxt_fromDate.text.toString()
            val fromDateAlone = getMonthAlonefromDate(fromDate)
            // In the current month the to range runs from the day after the from date up to today,
            // so the from day must be earlier than today. For example, if today is the 10th, a
            // from date of the 10th is rejected, while the 9th opens a to picker that starts on
            // the 10th.
            if (fromDateAlone == calendar.time.month && requestedYear == calendar.get(Calendar.YEAR)) {
                val fromDateAlone = getDateAlonefromDate(fromDate)

                if (fromDateAlone < calendar.time.date) {
                    showDateTimePickerDialog(requestedMonth, requestedYear, getDateAlonefromDate(fromDate) + 1, mtxt_toDate)
                } else {
                    Toast.makeText(this, "Invalid From Date", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Finds the last day of mMinimumDate's month by adding one month, moving to day 1
                // and stepping back one day: a date in April gives 1 May, then 30 April, so days
                // is 30. A from date on that last day leaves no later day to pick.
                val nextMonth = Calendar.getInstance()
                nextMonth.time = mMinimumDate.time
                nextMonth.add(Calendar.MONTH, 1)
                nextMonth.set(Calendar.DATE, 1)
                nextMonth.add(Calendar.DATE, -1)
                val days = nextMonth.time.date

                if (getDateAlonefromDate(fromDate) == days) {
                    Toast.makeText(this, "Invalid From Date", Toast.LENGTH_SHORT).show()
                } else {
                    showDateTimePickerDialog(requestedMonth, requestedYear, getDateAlonefromDate(fromDate) + 1, mtxt_toDate)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addToAdapter() {
        try {
            monthlyEarningsData.clear()

            // The cache must be an object with a "Monthlyearns" array whose first element's Status
            // decides whether any row is shown. A missing key yields an empty string, which
            // JSONObject rejects; that exception is only printed.
            val monthlyearnings = preferences.getString("MonthlyEarnings", "")
            val jo = JSONObject(monthlyearnings)

            val ja = jo.getJSONArray("Monthlyearns")
            val status = ja.getJSONObject(0).getBoolean("Status")
            if (status) {
                for (i in 0 until ja.length()) {
                    val trip = ja.getJSONObject(i)
                    val monthly = FuelDashboardModel()
                    monthly.tripDate = trip.getString("Date")
                    monthly.totalAmount = trip.getString("Amount")
                    monthly.totalTrips = trip.getString("NoofTrips")
                    monthlyEarningsData.add(monthly)
                }

                // A fresh adapter is created and set each time instead of notifying the old one.
                monthlyEarningsAdapter = FuelMonthlyEarningAdapter(this, monthlyEarningsData, this)
                mListView.adapter = monthlyEarningsAdapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //Show Date Picker
    fun showDateTimePickerDialog(month: Int, year: Int, date: Int, view: TextView?) {
        try {
            // The from picker's lower bound is day `date` of the requested month, with month - 1
            // because Calendar months start at 0. The to picker's lower bound is the day after the
            // parsed from date, and GregorianCalendar rolls an overflow such as day 31 + 1 into
            // the next month.
            if (view == mtxt_fromDate) {
                mMinimumDate = GregorianCalendar(year, month - 1, date)
            } else {
                val mFromDate = GregorianCalendar()
                mFromDate.time = formatter.parse(mtxt_fromDate.text.toString()) as Date
                mMinimumDate = GregorianCalendar(mFromDate.get(Calendar.YEAR), mFromDate.get(Calendar.MONTH), mFromDate.get(Calendar.DATE) + 1)

            }

            // When the requested month is the current one, the upper bound is now, so no future
            // day can be picked; otherwise it is the last day of mMinimumDate's month, found as in
            // validateFromDate.
            if (month - 1 == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR)) {
                mMaximumDate = Calendar.getInstance()
            } else {
                val nextMonth = Calendar.getInstance()
                nextMonth.time = mMinimumDate.time
                nextMonth.add(Calendar.MONTH, 1)
                nextMonth.set(Calendar.DATE, 1)
                nextMonth.add(Calendar.DATE, -1)
                mMaximumDate = nextMonth
            }

            Datepicker(
                this, mMinimumDate, mMaximumDate
            ) { selectedDate ->
                val formattedDate = formatter.format(selectedDate.time)
                view!!.text = formattedDate
                // Only a choice in the to picker filters the list: addToAdapter first rebuilds the
                // full list, then filterResults replaces the adapter with the rows in the range.
                if (view == mtxt_toDate) {
                    val fd = mtxt_fromDate.text.toString()
                    val td = mtxt_toDate.text.toString()
                    addToAdapter()
                    filterResults(getDateAlonefromDate(fd), getDateAlonefromDate(td))
                }

            }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun filterResults(fd: Int, td: Int) {
        try {
            myFiltereddata.clear()
            val monthlyearnings = preferences.getString("MonthlyEarnings", "")
            val jo = JSONObject(monthlyearnings)

            val ja = jo.getJSONArray("Monthlyearns")
            val status = ja.getJSONObject(0).getBoolean("Status")
            if (status) {
                for (i in 0 until ja.length()) {
                    val trip = ja.getJSONObject(i)
                    // Both ends of the range are inclusive and compare only the day of the month.
                    // With fd 3 and td 7, rows for days 3 through 7 are kept; a row whose Date
                    // fails to parse counts as today's day.
                    if ((getDateAlonefromDate(trip.getString("Date")) >= fd) && (getDateAlonefromDate(trip.getString("Date")) <= td)) {
                        val monthly = FuelDashboardModel()
                        monthly.tripDate = trip.getString("Date")
                        monthly.totalAmount = trip.getString("Amount")
                        monthly.totalTrips = trip.getString("NoofTrips")
                        myFiltereddata.add(monthly)
                    }
                }
                monthlyEarningsAdapter = FuelMonthlyEarningAdapter(this, myFiltereddata, this)
                mListView.adapter = monthlyEarningsAdapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the day of the month from a dd/MM/yyyy string. If parsing fails, it returns today's
     * day instead of throwing.
     */
    fun getDateAlonefromDate(dateString: String): Int {
        return try {
            val mFromDate = formatter.parse(dateString) as Date
            mFromDate.date
        } catch (e: Exception) {
            e.printStackTrace()
            calendar.time.date
        }

    }

    /**
     * Returns the month as 0 to 11 through Date.month, the same scale as calendar.time.month,
     * which it is compared with; if parsing fails, it returns the current month.
     */
    fun getMonthAlonefromDate(dateString: String): Int {
        return try {
            val mFromDate = formatter.parse(dateString) as Date
            mFromDate.month
        } catch (e: Exception) {
            e.printStackTrace()
            calendar.time.month
        }

    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Sends the helper's day-wise earnings command for the tapped date and the stored job type.
     */
    override fun onClick(tripDate: String) {
        try {

            val dayWiseParams = JSONObject()
            dayWiseParams.put("cmd", helper!!.getDayWiseEarnings(tripDate, requestedJobType))

            val jsonManager = RequestManager(this, true, "Please Wait", object : ApiResponseInterface {

                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        try {

                            // The reply must hold a "DayWiseEarnings" array. If its first
                            // element's Status is false, the server's Response text is shown and
                            // no new screen opens.
                            val ja = response.getJSONArray("DayWiseEarnings")
                            val status = ja.getJSONObject(0).getBoolean("Status")
                            if (status) {
                                // The reply and the date are written to the same "Earnings"
                                // preferences file before the next screen starts, so it can read
                                // them from there.
                                val editor = getSharedPreferences("Earnings", Context.MODE_PRIVATE).edit()
                                editor.putString("DAYWISEEARNINGS", response.toString()).apply()
                                editor.putString("SELECTEDDATE", tripDate).apply()
                                val intent = Intent(this@DriveMonthlyEarnings, DriveDayWiseEarnings::class.java)
                                startActivity(intent)
                            } else {
                                Toast.makeText(this@DriveMonthlyEarnings, ja.getJSONObject(0).getString("Response"), Toast.LENGTH_LONG).show()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                // A failed request only shows the error text, and the user stays on this screen.
                override fun onFailure(errorString: String) {
                    Toast.makeText(this@DriveMonthlyEarnings, errorString, Toast.LENGTH_SHORT).show()
                }
            })

            // The request is sent under the "DriverDayWiseEarnings" name, using the progress
            // message given to RequestManager above.
            jsonManager.makeRequest("DriverDayWiseEarnings", dayWiseParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Left empty, so this screen saves no position.
     */
    override fun saveScreenPosition(preference: SharedPreference) {

    }

}
