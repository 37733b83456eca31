/*
 * Exercises the earnings and fuel screens reached from Home's bottom bar against the seeded server
 * data. The tests cover monthly, type-filtered and daily earnings, the fuel summary and its
 * drill-down, a fuel request filled with a photographed bill, the pre-approved monthly bill, and a
 * server message that sends a fuel screen back to Home. Each test enters through tab, and screens
 * are compared as flattened row text from rows. Any change to visible text or its order therefore
 * breaks the assertions.
 */
package com.ralvimex.drive.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.earnings.DriveDayWiseEarnings
import com.ralvimex.drive.activity.earnings.DriveMonthlyEarnings
import com.ralvimex.drive.activity.fuelearnings.DriveFuelRequest
import com.ralvimex.drive.activity.fuelearnings.DriveFuelRequestMonthly
import com.ralvimex.drive.activity.fuelearnings.DriverFuelMonthlyEarnings
import com.ralvimex.drive.activity.fuelearnings.DriverFuelMyEarnings
import com.ralvimex.drive.activity.fuelearnings.DriverFuelNewRequest
import com.ralvimex.drive.activity.fuelearnings.FuelApproved
import com.ralvimex.drive.activity.fuelearnings.FuelPending
import com.ralvimex.drive.activity.fuelearnings.FuelRejected
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Earnings and fuel, from Home. The stand-in's seed: the driver's completed trips (three
 * of them today: RAC 400 over 15 km, EMS 600 over 20 km, RAC 60 over 1.6 km; fuel at 5 a km), fuel
 * request FR101 approved for 140 and FR102 rejected, pre-approved monthly fuel M501/M502.
 */
@RunWith(RobolectricTestRunner::class)
class MoneyTest : AppTest() {
    /**
     * Full month name and four-digit year in English whatever the device locale; this is the text
     * the lists and the fuel header use for the current month.
     */
    private val thisMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))

    @Test
    fun earningsByMonthTypeAndDay() {
        val home = tab(R.id.action_myearnings)
        val months = home.findViewById<RecyclerView>(R.id.list_myEarnings)
        // the newest month's first service type (RAC) is shown first
        assertEquals(listOf("$thisMonth 2 460 View", "May 2025 2 750 View", "April 2025 1 350 View"), rows(months))
        home.findViewById<View>(R.id.lay_filter).performClick()
        val types = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.radio_group)
        // The second radio option switches the list to the other service type, so the current
        // month now shows only the EMS trip of 600.
        types.getChildAt(1).performClick()
        assertEquals(listOf("$thisMonth 1 600 View", "May 2025 2 1000 View"), rows(months))
        // Child 1 is the May row, so the month screen opens on May's trips of the filtered type;
        // its two days, 480 + 520, add up to the 1000 in that row.
        months.getChildAt(1).findViewById<View>(R.id.txt_viewDetails).performClick()
        val month = follow(DriveMonthlyEarnings::class.java).get()
        val days = month.findViewById<RecyclerView>(R.id.list_monthlyEarnings)
        assertEquals(listOf("06/05/2025 1 480", "20/05/2025 1 520"), rows(days))
        month.findViewById<View>(R.id.txt_fromDate).performClick()
        // DatePicker months are zero-based, so 4 is May; the range 10 to 31 May drops the 6 May
        // row.
        pickDate(2025, 4, 10)
        month.findViewById<View>(R.id.txt_toDate).performClick()
        pickDate(2025, 4, 31)
        assertEquals(listOf("20/05/2025 1 520"), rows(days))
        // The flag is set before the day screen is opened, so that screen reads it when it builds
        // and hides the total.
        SharedPreference(app).putBoolean("AMOUNTHIDESTATUS", true) // a driver whose amounts are hidden
        days.getChildAt(0).performClick()
        val day = follow(DriveDayWiseEarnings::class.java).get()
        assertEquals("20/05/2025", day.findViewById<TextView>(R.id.txt_header).text.toString())
        assertEquals(listOf("EMS7101 22 km\n55 min"), rows(day.findViewById(R.id.list_monthlyEarnings)))
        assertEquals(View.INVISIBLE, day.findViewById<View>(R.id.txt_earning_Amount).visibility)
    }

    @Test
    fun fuelSummaryAndFuelEarnings() {
        val home = tab(R.id.action_fuel)
        // The summary loads after the tab opens; the header switching to the current month shows
        // that it has arrived.
        waitFor("the fuel summary") { text(home, R.id.txt_header) == thisMonth }
        // this month: 3 trips, 1060 earned, fuel 75 + 100 + 8, nothing advanced yet
        assertEquals(listOf("3", "1060", "183", "0", "183", "KA01AB1234"), listOf(R.id.txt_nooftrips, R.id.txt_totalearning,
            R.id.txt_fueleligibleamt, R.id.txt_fueladvance, R.id.txt_balance, R.id.txt_vehicleno).map { text(home, it) })
        // The fuel earnings list counts all service types together, unlike the earnings tab: 400 +
        // 600 + 60 = 1060 over 3 trips.
        home.findViewById<View>(R.id.txt_totalearning).performClick()
        val earnings = follow(DriverFuelMyEarnings::class.java).get()
        val months = earnings.findViewById<RecyclerView>(R.id.list_myEarnings)
        assertEquals(listOf("$thisMonth 3 1060 View", "May 2025 4 1750 View", "April 2025 1 350 View"), rows(months))
        // Opens May: 4 trips totalling 1750, whose day rows are 750 (two trips) + 480 + 520.
        months.getChildAt(1).findViewById<View>(R.id.txt_viewDetails).performClick()
        val month = follow(DriverFuelMonthlyEarnings::class.java).get()
        assertEquals(listOf("4", "1750"), listOf(R.id.Txt_totalTrips, R.id.Txt_totalEarnings).map { text(month, it) })
        // Day rows on this screen write dates with dashes, while the earnings month screen uses
        // slashes.
        assertEquals(listOf("03-05-2025 2 750", "06-05-2025 1 480", "20-05-2025 1 520"),
            rows(month.findViewById(R.id.list_monthlyEarnings)))
    }

    @Test
    fun fuelRequestIsListedPendingThenFilledWithItsBill() {
        val home = tab(R.id.action_fuel)
        waitFor("the fuel summary") { text(home, R.id.txt_header) == thisMonth }
        home.findViewById<View>(R.id.txt_fuelrequest).performClick()
        val request = follow(DriverFuelNewRequest::class.java).get()
        val trips = request.findViewById<RecyclerView>(R.id.listview)
        // Each trip's fuel amount is 5 per km: 15 km gives 75, 20 km gives 100, and 1.6 km gives
        // 8.
        assertEquals(listOf("RAC8001 ${today()} 75", "EMS8101 ${today()} 100", "RAC8002 ${today()} 8"), rows(trips))
        trips.getChildAt(2).findViewById<View>(R.id.chk_amtselction).performClick()
        request.findViewById<View>(R.id.txt_submit).performClick()
        // a total under 10 can be asked for too
        assertEquals("Fuel Amount: 8", (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_fuelamount)).text)
        // Cancelling keeps the 8 row selected, so also selecting the first row gives 75 + 8 = 83.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_cancel).performClick()
        trips.getChildAt(0).findViewById<View>(R.id.chk_amtselction).performClick()
        assertEquals("83", text(request, R.id.txt_fuelamt))
        request.findViewById<View>(R.id.txt_submit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_yes).performClick()
        val status = follow(DriveFuelRequest::class.java).get()
        // The three pages are pending, approved and rejected; the regex strips each row's date and
        // time so only ids and amounts are compared, with the new FR103 for 83 pending.
        assertEquals(listOf(listOf("FR103 ReqAmt: 83"), listOf("FR101 ReqAmt: 144\nApprovedAmt: 140"), listOf("FR102 ReqAmt: 110")),
            pages(status).map { page -> rows(page.findViewById(R.id.list_fuelrequest)).map { it.replace(Regex(" [\\d/]+ [\\d:]+ "), " ") } })
        // The server approves FR103 for 80, below the 83 asked, so the reopened status screen must
        // use the approved amount.
        StandInServer.control("POST", "fuel/approve?request=FR103&amount=80", "")
        home.findViewById<View>(R.id.txt_viewstatus).performClick()
        val approved = follow(DriveFuelRequest::class.java).get()
        assertEquals(1, approved.findViewById<ViewPager>(R.id.pager).currentItem) // nothing pending
        val page = pages(approved)[1]
        // Ticking the second approved row makes its approved amount, 80, the eligible amount.
        page.findViewById<RecyclerView>(R.id.list_fuelrequest).getChildAt(1).findViewById<View>(R.id.checkBox_status).performClick()
        assertEquals("80", page.findViewById<TextView>(R.id.txt_eligibleamt).text.toString())
        // Filling asks the server for an OTP bound to a station; the test reads that code from the
        // fuel_otps table and types it in.
        page.findViewById<View>(R.id.txt_fillfuel).performClick()
        waitFor("the OTP field") { page.findViewById<View>(R.id.LL_validateotp).visibility == View.VISIBLE }
        val otp = serverTable("fuel_otps").getJSONObject(0)
        assertEquals("City Fuels MG Road", otp.getString("station"))
        page.findViewById<EditText>(R.id.edt_otp).setText(otp.getString("otp"))
        page.findViewById<View>(R.id.txt_submit).performClick()
        waitFor("the indent") { page.findViewById<View>(R.id.txt_transactionsuccess).visibility == View.VISIBLE }
        // The dialog shown after the transaction succeeds is where the bill photo and the filled
        // amount are entered.
        val filled = ShadowDialog.getLatestDialog()
        // no camera on the device (its storage mounted): told so, once
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        filled.findViewById<View>(R.id.btn_image).performClick()
        assertEquals("Unable to Open Camera", ShadowToast.getTextOfLatestToast())
        // Registering a resolver for the image-capture intent lets the second tap start a camera
        // activity that the test can answer.
        val camera = Intent("android.media.action.IMAGE_CAPTURE")
        shadowOf(app.packageManager).addResolveInfoForIntent(camera, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" }
        })
        filled.findViewById<View>(R.id.btn_image).performClick()
        // The capture result goes to the status activity that hosts the dialog.
        photograph(approved)
        // The uploaded photo's URL must then appear in a packet next to FR103, which ties the bill
        // to the request.
        val url = waitForUpload("FuelBills_Approved")
        waitFor("the bill packet") { packetSent("|FR103|$url|") }
        // Amount and litres are typed as text and read back from fuel_fills unchanged, decimal
        // litres included.
        filled.findViewById<EditText>(R.id.txt_fuelamount).setText("75")
        filled.findViewById<EditText>(R.id.txt_nooflitres).setText("7.2")
        filled.findViewById<View>(R.id.btn_ok).performClick()
        waitFor("the filled amount") { ShadowToast.showedToast("Fuel amount updated") }
        val fill = serverTable("fuel_fills").getJSONObject(0)
        assertEquals(listOf("FR103", "75", "7.2"), listOf(fill.getString("RequestIds"), fill.getString("Amount"), fill.getString("Litres")))
    }

    @Test
    fun preApprovedMonthlyFuelBill() {
        val home = tab(R.id.action_fuel)
        waitFor("the fuel summary") { text(home, R.id.txt_header) == thisMonth }
        home.findViewById<View>(R.id.txt_preapproved).performClick()
        val monthly = follow(DriveFuelRequestMonthly::class.java).get()
        val list = monthly.findViewById<RecyclerView>(R.id.list_fuelrequest)
        // Pre-approved rows show id, a first-of-month date and amount; 40.5 keeps its decimal,
        // while 35 prints without one.
        assertEquals(listOf("M501 01/05/2025 40.5", "M502 01/06/2025 35"), rows(list))
        list.getChildAt(1).findViewById<View>(R.id.checkBox_status).performClick()
        // The eligible amount prints as a decimal, so the row's 35 shows here as 35.0.
        assertEquals("35.0", text(monthly, R.id.txt_eligibleamt))
        monthly.findViewById<View>(R.id.btn_image).performClick()
        photograph(monthly)
        val url = waitForUpload("FuelBills_Approved")
        // Same bill flow as for a request, but the packet carries the monthly id M502.
        waitFor("the bill packet") { packetSent("|M502|$url|") }
    }

    @Test
    fun serverMessageOnAFuelScreenGoesHome() {
        val home = tab(R.id.action_fuel)
        waitFor("the fuel summary") { text(home, R.id.txt_header) == thisMonth }
        home.findViewById<View>(R.id.txt_viewstatus).performClick()
        val status = follow(DriveFuelRequest::class.java).get()
        // The message's fourth field, New booking, is the text Home's dialog title must show at
        // the end of the test.
        val bid = "\$SUNSERVERMSG|7|1|New booking|B501|MG Road/Drop :Airport/T1|Accept,NA,NA,Reject|30|32 km|Rs 850|x|\$^C501"
        // The message is queued on the server under shift 5001, and it is delivered once the
        // packet channel runs.
        StandInServer.control("POST", "queue?shift=5001", bid)
        Robolectric.buildService(GPRSService::class.java).create() // the host runs the packet channel
        // The service starts Home with the raw message as the ServerMsg extra, and the fuel screen
        // finishes, so the message is handled only from Home.
        val next = nextStarted()
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertEquals(bid, next.getStringExtra("ServerMsg"))
        assertTrue(status.isFinishing)
        // Home shows it once its training check lets messages through
        start<HomeActivity>(next)
        waitFor("the bid") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title)?.text == "New booking" }
    }

    /** Signed in, Home in front, then the tab the bottom bar's Earnings/Fuel entry opens. */
    private fun tab(id: Int): HomeActivity {
        // Signs in, launches, brings Home to the front and taps switch_button before any tab is
        // tapped.
        signedIn()
        launch()
        val home = follow(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.switch_button).performClick()
        // the map card fills in from its reply first (the shift's booked trips)
        waitFor("the trip card") { home.findViewById<View>(R.id.card_view)?.visibility == View.VISIBLE }
        // Drains the activities started during setup, so later follow and nextStarted calls see
        // only those the tab causes.
        while (shadowOf(app).nextStartedActivity != null) continue
        home.findViewById<View>(id).performClick()
        // Runs the main looper for 200 ms so the tab's content can attach before the caller reads
        // its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return home
    }

    /**
     * Same dd/MM/yyyy format that the fuel request rows use for trip dates.
     */
    private fun today() = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** The shown texts of a list's rows, one string per row. */
    private fun rows(list: RecyclerView): List<String> {
        // Each round advances the main looper by about one frame; the wait ends once an adapter is
        // set, no layout is pending and at least one row exists, so an empty list never satisfies
        // it.
        waitFor("rows") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) // a frame, so the list lays out
            list.adapter != null && !list.isLayoutRequested && list.childCount > 0
        }
        // A depth-first walk that collects the non-blank text of visible TextViews in child order;
        // a hidden subtree gives nothing, and a row's text keeps any newline it contains.
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
            else -> emptyList()
        }
        // Joins each row's texts with single spaces; only attached children are read, so rows
        // outside the laid-out area are missing.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    /** The status screen's pending, approved and rejected tabs. */
    private fun pages(status: DriveFuelRequest): List<View> {
        // Showing page 1 and idling lets the ViewPager create both neighbouring pages, so all
        // three fragments exist and are found by class rather than by position.
        status.findViewById<ViewPager>(R.id.pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        return listOf(FuelPending::class.java, FuelApproved::class.java, FuelRejected::class.java)
            .map { tab -> status.supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView() }
    }

    private fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // The month is zero-based, as DatePicker expects.
        dialog.findViewById<DatePicker>(R.id.datePicker).updateDate(year, month, day)
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    /** The camera the screen opened answers with a photo. */
    private fun photograph(screen: Activity) {
        // Takes the latest startActivityForResult from that screen and answers it with RESULT_OK
        // and a 64 by 48 bitmap in the data extra.
        val asked = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
    }

    /**
     * True when any recorded packet contains the fragment; callers wrap their fields in bars so
     * that whole fields must match.
     */
    private fun packetSent(part: String) =
        serverTable("packets").let { p -> (0 until p.length()).any { p.getJSONObject(it).getString("packet").contains(part) } }

    /** Waits for the stand-in to keep an uploaded document of the type; its URL. */
    private fun waitForUpload(type: String): String {
        // Set as a side effect inside the wait predicate once a matching upload appears; it stays
        // empty until then.
        var url = ""
        waitFor("the upload") {
            val uploads = serverTable("uploads")
            (0 until uploads.length()).map { uploads.getJSONObject(it) }.firstOrNull { it.getString("document_type") == type }
                ?.let { url = it.getString("img_url") } != null
        }
        return url
    }
}
