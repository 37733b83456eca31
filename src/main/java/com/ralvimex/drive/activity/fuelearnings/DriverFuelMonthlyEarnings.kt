/*
 * Shows one month's fuel earnings as a list of days, read from a JSON array that an earlier screen
 * stored in shared preferences under "MonthlyEarnings", with the totals and the requested month
 * and year taken from the launching intent. addToAdapter rebuilds the full list with a fresh
 * FuelMonthlyEarningAdapter, the search box filters through that adapter, and a from/to date pair
 * narrows the list to a range of days through filterResults. The from date must be picked before
 * the to date, because validateFromDate and the to picker both read the from text and the bounds
 * the from picker left behind.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.ralvimex.drive.model.FuelDashboardModel
import com.ralvimex.drive.utilities.Datepicker
import com.ralvimex.drive.utilities.SharedPreference

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class DriverFuelMonthlyEarnings : BaseActivity(), View.OnClickListener, FuelMonthlyEarningAdapter.FuelMonthlyEarningListener {

    private var img_Back: ImageView? = null
    private var img_Clear: ImageView? = null
    private var mListView: RecyclerView? = null
    internal lateinit var monthlyEarningsAdapter: FuelMonthlyEarningAdapter
    private var monthlyEarningsData: ArrayList<FuelDashboardModel>? = null
    internal lateinit var RL_totalTrips: RelativeLayout
    internal lateinit var RL_totalEarnings: RelativeLayout
    private var mtxt_fromDate: TextView? = null
    private var mtxt_toDate: TextView? = null
    internal lateinit var txt_totalTrips: TextView
    internal lateinit var txt_totalEarnings: TextView
    private var mEdtSearchView: EditText? = null
    private var calendar: Calendar? = null
    /**
     * Parses and formats both the picker text and each stored row's "Date"; a row date that fails
     * to parse counts as today's day of month in getDateAlonefromDate.
     */
    private val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    /**
     * Bounds handed to Datepicker, recomputed by showDateTimePickerDialog before each picker
     * opens; validateFromDate reads the minimum left by the last from-date picker.
     */
    private var mMinimumDate: Calendar? = null
    private var mMaximumDate: Calendar? = null
    /**
     * Both come from the "Month" and "Year" extras; the month is 1-based, since the code subtracts
     * 1 before using it as a Calendar month.
     */
    private var requestedYear: Int = 0
    private var requestedMonth: Int = 0

    /**
     * A server message ends this screen and reopens HomeActivity with the text in the "ServerMsg"
     * extra.
     */
    override fun messageReceived(message: String) {
        startActivity(Intent(this@DriverFuelMonthlyEarnings, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_driver_month_fuelearnings)

        // Order matters: initialize finds the views and reads the intent, and the click wiring and
        // first load both dereference those views.
        initialize()
        onClickListener()
        addToAdapter()
    }

    /**
     * Any exception while binding views or reading extras is printed and swallowed, so a failure
     * part way leaves the later fields unset.
     */
    private fun initialize() {
        try {
            monthlyEarningsData = ArrayList()
            img_Back = findViewById(R.id.img_back)
            img_Clear = findViewById(R.id.img_clear)
            mListView = findViewById(R.id.list_monthlyEarnings)
            RL_totalTrips = findViewById(R.id.RL_totalTrips)
            RL_totalEarnings = findViewById(R.id.RL_totalEarnings)
            txt_totalTrips = findViewById(R.id.Txt_totalTrips)
            txt_totalEarnings = findViewById(R.id.Txt_totalEarnings)
            mEdtSearchView = findViewById(R.id.Edt_Search)
            mtxt_fromDate = findViewById(R.id.txt_fromDate)
            mtxt_toDate = findViewById(R.id.txt_toDate)
            calendar = Calendar.getInstance()
            // The totals are shown as the launcher passed them and are never recomputed from the
            // rows, even after filtering.
            txt_totalTrips.text = intent.getStringExtra("TotalTrips")
            txt_totalEarnings.text = intent.getStringExtra("TotalEarning")
            requestedMonth = intent.getIntExtra("Month", 2)
            requestedYear = intent.getIntExtra("Year", 1)
            setupSearchView()
            // On API 19 and below the two summary backgrounds are cast to GradientDrawable and
            // recoloured in code; a background of another type throws here and lands in the catch.
            if (Build.VERSION.SDK_INT <= 19) {
                val totalTripsBackground = RL_totalTrips.background as GradientDrawable
                val totalEarningsBackground = RL_totalEarnings.background as GradientDrawable
                totalTripsBackground.setColor(Color.parseColor("#F36A26"))
                totalEarningsBackground.setColor(Color.parseColor("#058BA4"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Typing filters only after a load has succeeded, because the adapter is assigned only when
     * the stored array's first element has Status true.
     */
    private fun setupSearchView() {
        mEdtSearchView!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (this@DriverFuelMonthlyEarnings::monthlyEarningsAdapter.isInitialized)
                    monthlyEarningsAdapter.filter.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onClickListener() {
        img_Back!!.setOnClickListener(this)
        img_Clear!!.setOnClickListener(this)
        mtxt_fromDate!!.setOnClickListener(this)
        mtxt_toDate!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> {
                onBackPressed()
            }
            R.id.img_clear -> clearFilters()
            // A new from date resets the range: search text and to date are cleared and the full
            // month reloaded, then the picker opens with day 1, so its minimum is the requested
            // month's first day.
            R.id.txt_fromDate -> {
                mEdtSearchView!!.setText(null)
                mtxt_toDate!!.text = null
                addToAdapter()
                showDateTimePickerDialog(requestedMonth, requestedYear, 1, mtxt_fromDate)
            }
            R.id.txt_toDate -> {
                if (!TextUtils.isEmpty(mtxt_fromDate!!.text.toString()))
                    validateFromDate()
                else {
                    Toast.makeText(this@DriverFuelMonthlyEarnings, "Select From Date", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Clears both dates and the search text, then reloads the unfiltered month.
     */
    private fun clearFilters() {
        mtxt_fromDate!!.text = null
        mtxt_toDate!!.text = null
        mEdtSearchView!!.setText(null)
        addToAdapter()
    }

    /**
     * Decides whether any day is left after the from date for a to date. In the current month and
     * year the from day must be before today, because the to picker is capped at today; otherwise
     * it must not be the last day of the minimum date's month. On success the to picker opens with
     * from day + 1.
     */
    private fun validateFromDate() {
        try {
            val fromDate = mtxt_fromDate!!.text.toString()
            // getMonthAlonefromDate returns a 1-based month while Calendar.MONTH is 0-based.
            val fromMonth = getMonthAlonefromDate(fromDate) - 1

            if (fromMonth == calendar!!.get(Calendar.MONTH) && requestedYear == calendar!!.get(Calendar.YEAR)) {
                val fromDay = getDateAlonefromDate(fromDate)
                val todayDay = calendar!!.get(Calendar.DAY_OF_MONTH)
                if (fromDay < todayDay)
                    showDateTimePickerDialog(requestedMonth, requestedYear, getDateAlonefromDate(fromDate) + 1, mtxt_toDate)
                else
                    Toast.makeText(this@DriverFuelMonthlyEarnings, "Invalid From Date", Toast.LENGTH_SHORT).show()
            } else {
                // last day of the minimum date's month
                val calendar = Calendar.getInstance()
                calendar.time = mMinimumDate!!.time
                calendar.add(Calendar.MONTH, 1)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                val lastDay = calendar.get(Calendar.DAY_OF_MONTH)
                val fromDate2 = getDateAlonefromDate(fromDate)
                // Example: a minimum on day 1 of a 30-day month; adding a month and setting day 1
                // gives the next month's first day, minus one day gives 30, so a from day of 30 is
                // rejected.
                if (fromDate2 == lastDay) {
                    Toast.makeText(this@DriverFuelMonthlyEarnings, "Invalid From Date", Toast.LENGTH_SHORT).show()
                    return
                }
                showDateTimePickerDialog(requestedMonth, requestedYear, getDateAlonefromDate(fromDate) + 1, mtxt_toDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the whole month from the stored array, one FuelDashboardModel per element with its
     * date, amount and trip count, then attaches a new adapter. A missing key makes JSONArray("")
     * throw; that and an empty array are printed and leave the data list cleared.
     */
    private fun addToAdapter() {
        try {
            monthlyEarningsData!!.clear()
            val preferences = this@DriverFuelMonthlyEarnings.getSharedPreferences(this@DriverFuelMonthlyEarnings.packageName, Context.MODE_PRIVATE)
            val jsonArray = JSONArray(preferences.getString("MonthlyEarnings", ""))
            // Only the first element's Status is checked; when true, every element, the first
            // included, is read as a day row.
            if (jsonArray.getJSONObject(0).getBoolean("Status")) {
                for (i in 0 until jsonArray.length()) {
                    val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                    val myEarningsModel = FuelDashboardModel()
                    myEarningsModel.setTripDate(jsonObject!!.getString("Date"))
                    myEarningsModel.setTotalAmount(jsonObject.getString("Amount"))
                    myEarningsModel.setTotalTrips(jsonObject.getString("NoofTrips"))
                    monthlyEarningsData!!.add(myEarningsModel)
                }

                val layoutManager = LinearLayoutManager(this@DriverFuelMonthlyEarnings)
                mListView!!.layoutManager = layoutManager
                // Keeps a single divider, since this method runs again on every reset.
                if (mListView!!.itemDecorationCount == 0)
                    mListView!!.addItemDecoration(DividerItemDecoration(this@DriverFuelMonthlyEarnings, DividerItemDecoration.VERTICAL))
                mListView!!.itemAnimator = DefaultItemAnimator()
                monthlyEarningsAdapter = FuelMonthlyEarningAdapter(this@DriverFuelMonthlyEarnings, monthlyEarningsData, this@DriverFuelMonthlyEarnings)
                mListView!!.adapter = monthlyEarningsAdapter
                setupSearchView()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the picker's bounds and opens it. For the from field the minimum is (mYear, mMonth - 1,
     * mDay); for the to field mDay is not used and the minimum is the day after the parsed from
     * date, a lenient GregorianCalendar rolling day 31 + 1 into the next month. The maximum is
     * today in the current month and year, else the last day of the minimum's month.
     */
    fun showDateTimePickerDialog(mMonth: Int, mYear: Int, mDay: Int, mTextView: TextView?) {
        try {
            if (mTextView === mtxt_fromDate) {
                mMinimumDate = GregorianCalendar(mYear, mMonth - 1, mDay)
            } else {
                val fromDate = GregorianCalendar()
                fromDate.time = formatter.parse(mtxt_fromDate!!.text.toString())
                mMinimumDate = GregorianCalendar(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH) + 1)
            }
            val reqMonth = mMonth - 1

            if (reqMonth == calendar!!.get(Calendar.MONTH) && mYear == calendar!!.get(Calendar.YEAR)) {
                mMaximumDate = Calendar.getInstance()
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = mMinimumDate!!.time
                calendar.add(Calendar.MONTH, 1)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                mMaximumDate = calendar
            }

            // For the to field the month is first reloaded in full, then filterResults replaces it
            // with only the days between the two picked days.
            Datepicker(this@DriverFuelMonthlyEarnings, mMinimumDate, mMaximumDate) { calendar ->
                val selectedDate = formatter.format(calendar.getTime())
                mTextView!!.text = selectedDate
                if (mTextView === mtxt_toDate) {
                    val fromDate = mtxt_fromDate!!.text.toString()
                    val toDate = mtxt_toDate!!.text.toString()
                    addToAdapter()
                    filterResults(getDateAlonefromDate(fromDate), getDateAlonefromDate(toDate))
                }
            }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Same load as addToAdapter, but keeps only rows whose day of month lies in the inclusive
     * range; from 5 to 12 keeps rows dated the 8th and the 12th and drops the 13th. Only the day
     * is compared, not the month or year.
     */
    private fun filterResults(fromDate: Int, toDate: Int) {
        try {
            monthlyEarningsData!!.clear()
            val preferences = this@DriverFuelMonthlyEarnings.getSharedPreferences(this@DriverFuelMonthlyEarnings.packageName, Context.MODE_PRIVATE)
            val jsonArray = JSONArray(preferences.getString("MonthlyEarnings", ""))
            if (jsonArray.getJSONObject(0).getBoolean("Status")) {
                for (i in 0 until jsonArray.length()) {
                    val jsonObject: JSONObject = jsonArray.getJSONObject(i)

                    val date = jsonObject.getString("Date")
                    val day = getDateAlonefromDate(date)

                    if (day >= fromDate && day <= toDate) {
                        val myEarningsModel = FuelDashboardModel()
                        myEarningsModel.setTripDate(jsonObject.getString("Date"))
                        myEarningsModel.setTotalAmount(jsonObject.getString("Amount"))
                        myEarningsModel.setTotalTrips(jsonObject.getString("NoofTrips"))
                        monthlyEarningsData!!.add(myEarningsModel)
                    }
                }
                val layoutManager = LinearLayoutManager(this@DriverFuelMonthlyEarnings)
                mListView!!.layoutManager = layoutManager
                if (mListView!!.itemDecorationCount == 0)
                    mListView!!.addItemDecoration(DividerItemDecoration(this@DriverFuelMonthlyEarnings, DividerItemDecoration.VERTICAL))
                mListView!!.itemAnimator = DefaultItemAnimator()
                monthlyEarningsAdapter = FuelMonthlyEarningAdapter(this@DriverFuelMonthlyEarnings, monthlyEarningsData, this@DriverFuelMonthlyEarnings)
                mListView!!.adapter = monthlyEarningsAdapter

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the day of month through Date.getDate; on a parse failure it prints the error and
     * returns today's day of month.
     */
    fun getDateAlonefromDate(dateString: String): Int {
        try {
            val date = formatter.parse(dateString)
            return date!!.date
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return calendar!!.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Date.month is 0-based, hence + 1; on failure it returns the current month, also 1-based.
     */
    fun getMonthAlonefromDate(dateString: String): Int {
        try {
            val date = formatter.parse(dateString)
            return date!!.month + 1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return calendar!!.get(Calendar.MONTH) + 1
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The adapter's row callback and the base class's position hook do nothing on this screen.
     */
    override fun onClick(tripDate: String) {
    }

    override fun saveScreenPosition(preference: SharedPreference) {
    }
}
