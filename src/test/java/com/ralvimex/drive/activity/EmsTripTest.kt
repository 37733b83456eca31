/*
 * Robolectric tests that drive the driver app's EMS trip screens end to end, from an offer
 * accepted on Home, through starting the trip and handling each employee, to the end screen. Most
 * tests begin with startedTrip. It builds Home, delivers an offer through the packet channel,
 * accepts it, presses start and waits until two employees are listed. The test then taps rows,
 * sheet options and dialog buttons, and checks both the visible text and the records read back
 * through serverTable. Those records are the rows, row and packets helpers: trip and employee
 * tables, uploads and every packet the app sent.
 */
package com.ralvimex.drive.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.HomeTest
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.utilities.SharedPreference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmsTripTest : HomeTest() {
    /**
     * Controller of the trip screen that startedTrip opened last; only the nearby test uses it
     * directly, to pause and resume. Because of the out projection, a PlannedEmsTripStart
     * controller can be assigned here too, so PlannedEmsTripStart must be a subtype of
     * EmsTripStart.
     */
    private lateinit var screen: ActivityController<out EmsTripStart>

    @Test
    fun emsTripRunsFromOfferToItsEndScreen() {
        val ems = startedTrip("EMS7001")
        // The start packet must name the trip between bar separators, so a longer code that merely
        // contains EMS7001 does not count.
        waitFor("the start reported") { packets("SUNEMSTRIPSTART").any { it.contains("|EMS7001|") } }
        employee(ems, 0, R.id.txt_emploginopt)
        waitFor("Asha on board") { status(ems, 0) == "Status : Boarded" }
        // A boarded row is painted dark green, checked through the ColorDrawable background of the
        // row's view.
        assertEquals(Color.parseColor("#006400"), (rowView(ems, 0).background as ColorDrawable).color)
        employee(ems, 0, R.id.txt_emplogoutopt)
        waitFor("Asha dropped") { status(ems, 0) == "Status : Left" }
        employee(ems, 1, R.id.txt_empnoshowopt)
        // No-show is confirmed through a popup before the status changes; finishing the trip below
        // is confirmed the same way.
        popUpOk()
        waitFor("Vikram a no-show") { status(ems, 1) == "Status : No Show" }
        ems.findViewById<View>(R.id.txt_tripfinish).performClick()
        popUpOk()
        val end = follow(EmsTripEnd::class.java).get()
        waitFor("the summary") { text(end, R.id.inTripid) == "EMS7001" }
        // Each of the three actions happened once, so login, logout and no-show counts are all 1.
        assertEquals(listOf("1", "1", "1"), listOf(R.id.inNoOfLogin, R.id.inNoOfLogout, R.id.inNoOfNoShow).map { text(end, it) })
        assertEquals("completed", row("ems_trips", "TripCode", "EMS7001").getString("status"))
        // The server stores left as "2" and no-show as "-1", not the status text shown on the
        // screen.
        assertEquals(listOf("2", "-1"), listOf("E101", "E102").map { row("ems_employees", "EmpId", it).getString("Status") })
        end.findViewById<View>(R.id.rl_finish).performClick()
        follow(HomeActivity::class.java)
        // the trip is over: the app starts on Home again, not on the end screen
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
    }

    @Test
    fun plannedTripStartsWithItsSettingsAndFinishesWithExtras() {
        // acceptOffer returns the controller; get gives the planned summary screen, which is shown
        // before the trip starts.
        val summary = acceptOffer("PLN8001", PlannedEmsDriveTripStart::class.java).get()
        assertEquals(listOf("7 Brigade Road", "Tech Park"), listOf(R.id.txt_startplace, R.id.txt_endplace).map { text(summary, it) })
        summary.findViewById<View>(R.id.btn_startTrip).performClick()
        val trip = followLater(PlannedEmsTripStart::class.java).get()
        // Pressing start alone marks the trip started on the server; nothing has been done with
        // its employees yet.
        assertEquals("started", row("ems_trips", "TripCode", "PLN8001").getString("status"))
        trip.findViewById<View>(R.id.txt_tripfinish).performClick()
        popUpOk()
        // After the finish confirmation the latest dialog is the extras form; it stays referenced
        // while the camera result arrives.
        val extras = ShadowDialog.getLatestDialog()
        // a photo of the receipts: the camera app's thumbnail goes to the document store
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        extras.findViewById<View>(R.id.btn_uploadimg).performClick()
        // The intent the upload button started is handed back with a 40 by 30 bitmap under "data",
        // as a camera app returns its thumbnail.
        shadowOf(trip).receiveResult(nextStarted(), Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        waitFor("the photo's address sent") {
            // Any upload row counts, as long as its img_url turns up inside a SUNEXTRASIMGULOAD
            // packet.
            rows("uploads").any { d -> packets("SUNEXTRASIMGULOAD").any { it.contains(d.getString("img_url")) } }
        }
        extras.findViewById<EditText>(R.id.edt_extras1).setText("50")
        extras.findViewById<View>(R.id.btn_submit).performClick()
        val end = follow(PlannedEmsTripEnd::class.java).get()
        waitFor("the summary") { text(end, R.id.inTripid) == "PLN8001" }
        // The 50 typed into the first extras field reaches the stored end packet, followed by two
        // zero fields.
        assertTrue(row("ems_trips", "TripCode", "PLN8001").getString("EndPacket").contains("|50|0|0|"))
    }

    @Test
    fun employeeLoginAndLogoutAskForCodesAndFeedback() {
        val trip = startedTrip("PLN8001")
        // at a pickup the driver reports arriving, and after the wait is asked to move on
        employee(trip, 0, R.id.btn_reachedpickup)
        // The arrival is stored in preferences under "Empid_E201"; the default false keeps the
        // wait going until the flag is written.
        waitFor("the arrival") { SharedPreference(app).getEMSTripDetails("Empid_E201", false) }
        assertTrue(row("ems_employees", "EmpId", "E201").has("EmpLocationReachedTime"))
        // Three minutes of main-looper time pass, so the delayed move-on dialog is the latest one
        // when its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the leaving") { row("ems_employees", "EmpId", "E201").has("EmpLocationLeavingTime") }
        trip.findViewById<View>(R.id.txt_emploginopt).performClick()
        // An unknown code is rejected with a toast and the employee stays unboarded; a valid code
        // is entered next.
        code("0000")
        assertTrue(ShadowToast.showedToast("Please Enter Valid Verification Code"))
        code("AC201")
        waitFor("Meera on board") { status(trip, 0) == "Status : Boarded" }
        // logout: the feedback first, where a low rating needs a reason
        employee(trip, 0, R.id.txt_emplogoutopt)
        val feedback = ShadowDialog.getLatestDialog()
        // A rating of 2 counts as low, so submitting without a reason must be refused.
        feedback.findViewById<RatingBar>(R.id.rating).rating = 2f
        feedback.findViewById<View>(R.id.btn_addemployee).performClick()
        assertTrue(ShadowToast.showedToast("Please select feedback/comments for low rating"))
        // The reason list must be visible once the rating is low; checking its first item lets the
        // second submit go through.
        feedback.findViewById<ListView>(R.id.reason_list).apply { assertEquals(View.VISIBLE, visibility) }.setItemChecked(0, true)
        feedback.findViewById<View>(R.id.btn_addemployee).performClick()
        // The logout code is read from the employee's server row, so the test does not depend on
        // how it is generated.
        code(row("ems_employees", "EmpId", "E201").getString("LogoutOtp"))
        waitFor("Meera dropped") { status(trip, 0) == "Status : Left" }
        // The feedback packet must carry the employee id and the reason text "Driver Behaviour".
        waitFor("the feedback sent") { packets("SUNEMSFEEDBACK").any { it.contains("|E201|") && it.contains("Driver Behaviour") } }
    }

    @Test
    fun signatureOfAnEmployeeIsUploaded() {
        val trip = startedTrip("PLN8001")
        employee(trip, 0, R.id.fab_signature)
        val sign = follow(GetSignature::class.java).get()
        // Measuring and laying out the pad at 400 by 300 gives it a size, so the touch points
        // below land inside it.
        val pad = sign.findViewById<View>(R.id.signature_pad).apply { measure(0, 0); layout(0, 0, 400, 300) }
        // One stroke at y 150: down at x 20, move to 200, up at 300.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 300f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 150f, 0))
        }
        sign.findViewById<View>(R.id.btn_save).performClick()
        // Saving finishes the signature screen with RESULT_OK, which is checked next.
        waitFor("the signature stored") { sign.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
        // The signature is found among the uploads by its document type EmsSignature; its img_url
        // then has to appear in the packet sent for E201.
        val url = row("uploads", "document_type", "EmsSignature").getString("img_url")
        waitFor("its address sent") { packets("SUNDSIMGUPLOAD").any { it.contains(url) && it.contains("|E201|") } }
    }

    @Test
    fun driverAddsAnEmployeeFromThePool() {
        val trip = startedTrip("EMS7001")
        // Each failing id must produce its own toast: E999 is unknown and AC101 is already on a
        // trip. Neither may change the list.
        for ((id, answer) in listOf("E999" to "Employee not found", "AC101" to "Employee is already on a trip")) {
            addEmployee(trip, id)
            waitFor(answer) { ShadowToast.showedToast(answer) }
        }
        addEmployee(trip, "E105")
        // The count goes from the two seeded employees to 3 only after E105 has been accepted.
        waitFor("Kiran on the list") { text(trip, R.id.txt_empcount) == "3" }
        assertEquals("Kiran Patil has been added to the trip..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // On the server the added employee now belongs to this trip.
        assertEquals("EMS7001", row("ems_employees", "EmpId", "E105").getString("TripCode"))
    }

    @Test
    fun tripBarShowsQrCodeSendsSosAndRoutesTheTrip() {
        val trip = startedTrip("EMS7001")
        trip.findViewById<View>(R.id.txt_qrcode).performClick()
        val qr = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.img_qrimage).drawable as BitmapDrawable
        // The QR image is checked only by its bitmap width of 380.
        assertEquals(380, qr.bitmap.width)
        trip.findViewById<View>(R.id.txt_sos).performClick()
        popUpOk()
        waitFor("the control room's answer") {
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_msgtxt)?.text.toString() == "SOS alert sent to the control room"
        }
        // The alert is found by its shift value 5001; "\$" keeps a literal dollar sign at the
        // start of the packet.
        assertTrue(row("alerts", "shift", "5001").getString("packet").startsWith("\$SUNALERT|"))
        trip.findViewById<View>(R.id.txt_map).performClick()
        // The map button starts an intent whose data is the route; the route is also the assert's
        // message, so it is printed on failure.
        val route = nextStarted().data.toString()
        // The route has to end at the given destination and list the pickup point among its
        // waypoints.
        assertTrue(route, route.contains("destination=12.9682,77.6010") && route.contains("waypoints=12.9757,77.6011|"))
    }

    @Test
    fun tripScreenExchangesEmployeesWithDevicesNearby() {
        val trip = startedTrip("EMS7001")
        // Subscribing happens as the trip screen starts, and it is reported by this toast.
        assertTrue(ShadowToast.showedToast("Subscribed Successfully.."))
        // another device nearby listens; the screen, back in front with Asha selected, publishes her
        val found = mutableListOf<String>()
        // A second Nearby client in the same app stands for the other device; whatever it receives
        // is collected in found.
        val device = GoogleApiClient.Builder(app).addApi(Nearby.MESSAGES_API).build().apply { connect() }
        Nearby.Messages.subscribe(device, object : MessageListener() {
            override fun onFound(message: Message) { found += String(message.content) }
        })
        rowView(trip, 0).performClick()
        // Pausing and resuming the screen with a row selected makes it publish that employee.
        screen.pause().resume()
        // The published content is JSON text and must hold E101 as empid.
        waitFor("Asha found nearby") { found.any { it.contains("\"empid\":\"E101\"") } }
    }

    @Test
    fun employeeSheetCallsNavigatesAndVerifies() {
        val trip = startedTrip("EMS7001")
        employee(trip, 0, R.id.txt_empcallnowopt)
        // Calling starts a dial intent with the employee's number as a tel: URI.
        assertEquals("tel:9800000101", nextStarted().data.toString())
        trip.findViewById<View>(R.id.txt_navigate).performClick()
        // Navigation starts a wrapping intent; the navigation URI is the Intent carried in its
        // EXTRA_INTENT.
        assertEquals("google.navigation:q=12.9757, 77.6011", nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString())
        // The call and the navigation each send one SUNEMSALERT packet, two in total.
        waitFor("the call and navigation noted") { packets("SUNEMSALERT").size == 2 }
        // no line of the app writes these two settings: as the server would set them
        SharedPreference(app).apply { putBoolean("show_emp_verify", true); putBoolean("EMSCALLMASKSTATUS", true) }
        employee(trip, 0, R.id.txt_empverify)
        popUpOk()
        waitFor("the verification sent") { ShadowToast.showedToast("Verification request sent to Asha Rao") }
        trip.findViewById<View>(R.id.txt_empcallnowopt).performClick()
        // With call masking switched on, the same call option connects through the masked route
        // and shows this toast instead of dialling directly.
        waitFor("the masked call") { ShadowToast.showedToast("Connecting your call to Asha Rao") }
    }

    @Test
    fun serverCommandsAndTouchCardsUpdateTheEmployees() {
        val trip = startedTrip("EMS7001")
        // Each controlRoom call returns the ack id of its command; the acks are checked together
        // further down.
        val acks = listOf(controlRoom("EMPLOGIN", "E101"), controlRoom("EMPNOSHOW", "E102"), controlRoom("ADDNEWEMP", "E105"))
        waitFor("Kiran on the list") { text(trip, R.id.txt_empcount) == "3" }
        // Kiran touches his card on the device (field 6: 5, login)
        deliver("SUNEMPTOUCH,EMS7001,E105,x,x,Welcome,5")
        // Rows keep their list order, E101, E102 and then the added E105, and each reflects its
        // own command or touch.
        waitFor("the list updated") { (0..2).map { status(trip, it) } == listOf("Status : Boarded", "Status : No Show", "Status : Boarded") }
        val stored = DatabaseHelper(app).selectEmpDetails("EMS7001").associate { it.empid to it.status }
        // The local database stores the same codes as the server: "1" for boarded and "-1" for
        // no-show.
        assertEquals(mapOf("E101" to "1", "E102" to "-1", "E105" to "1"), stored)
        waitFor("the touch reported") { row("ems_employees", "EmpId", "E105").getString("Status") == "1" }
        val cancelled = controlRoom("EMPCANCEL", "E105")
        waitFor("Kiran cancelled") { status(trip, 2) == "Status : Cancel" }
        // Every command, including the cancel, must be acknowledged by a SUNSERVERRES packet
        // carrying its id between bars.
        waitFor("the acks") { (acks + cancelled).all { a -> packets("SUNSERVERRES").any { it.contains("|$a|") } } }
        // Closing the trip names no employee, so emp is empty.
        controlRoom("CLOSETRIP", "")
        waitFor("the close") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == "Closed by the control room" } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        follow(HomeActivity::class.java)
        // The default true makes the check fail unless TRIPAVAILABLE was written as false.
        assertFalse(SharedPreference(app).getBoolean("TRIPAVAILABLE", true))
    }

    @Test
    fun geofencesReportTheDriverComingAndGoing() {
        startedTrip("PLN8001")
        // the host runs the services the app started (the trip start asked for the geofences) as the command goes out
        controlRoom("ADDNEWEMP", "E105")
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // The fake clock moves ahead 10 seconds on each try, so every fix is newer than the one
        // before it.
        var clock = System.currentTimeMillis()
        // Meera's pickup, then the facility, then Kiran's pickup
        for ((at, crossing) in listOf(doubleArrayOf(12.9719, 77.6071) to "|1|PLN8001|E201|",
                doubleArrayOf(12.9352, 77.6245) to "|1|PLN8001|F1|", doubleArrayOf(12.9830, 77.6000) to "|1|PLN8001|E105|")) {
            // Each try runs the main looper for 6 seconds, then reports a GPS fix at the target.
            // The try succeeds once a SUNGEOFENCEALERT packet with the expected crossing is found.
            waitFor(crossing) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
                clock += 10_000
                gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    // elapsedRealtimeNanos is derived from the same millisecond clock: for
                    // example, 1000 ms gives 1,000,000,000 ns.
                    latitude = at[0]; longitude = at[1]; time = clock; elapsedRealtimeNanos = clock * 1_000_000
                })
                packets("SUNGEOFENCEALERT").any { it.contains(crossing) }
            }
        }
        // After the position moves on from Meera's pickup, a 0-flagged alert for E201 must also
        // have been sent.
        assertTrue(packets("SUNGEOFENCEALERT").any { it.contains("|0|PLN8001|E201|") })
        // the alerts go to the alert service
        assertEquals(setOf("DriverappSendAlerts"), rows("packets").filter { it.getString("packet").startsWith("\$SUNGEOFENCEALERT|") }.map { it.getString("service") }.toSet())
    }

    /** Home in front, on duty; the trip's offer arrives through the packet channel, and is accepted. */
    private fun <T : Activity> acceptOffer(trip: String, screen: Class<T>) = run {
        val home = home().get()
        // Services are run and the offer is delivered only after Home's training check has
        // completed.
        waitFor("the training check") { home.isVideoCompleted }
        runStartedServices()
        // The offer is requested through a GET control call for the trip code, and the result is
        // delivered as a packet.
        deliver(StandInServer.control("GET", "emsoffer?trip=$trip", null))
        // The wait lasts until the latest dialog is the offer, which is recognised by its accept
        // button.
        waitFor("the offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_emsAccept) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_emsAccept).performClick()
        follow(screen)
    }

    /** The trip accepted and started: its screen with the employees listed. */
    private fun startedTrip(trip: String): EmsTripStart {
        // The "PLN" prefix picks the planned screens; any other code goes through DriveTripStart
        // and EmsTripStart.
        val planned = trip.startsWith("PLN")
        val start: Activity = if (planned) acceptOffer(trip, PlannedEmsDriveTripStart::class.java).get() else acceptOffer(trip, DriveTripStart::class.java).get()
        start.findViewById<View>(R.id.btn_startTrip).performClick()
        // The controller is kept in screen for tests that need the activity lifecycle.
        screen = if (planned) followLater(PlannedEmsTripStart::class.java) else followLater(EmsTripStart::class.java)
        val ems = screen.get()
        // Both trips used here start with two employees, so a count of "2" means the list has
        // loaded.
        waitFor("the employees") { text(ems, R.id.txt_empcount) == "2" }
        return ems
    }

    /** Follows to the next screen, letting the clock run: the app opens some screens after a delay. */
    private fun <T : Activity> followLater(screen: Class<T>) = run {
        // Each check runs the main looper 100 ms and only peeks at the next started activity,
        // leaving it queued for follow.
        waitFor(screen.simpleName) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).peekNextStartedActivity()?.component?.className == screen.name
        }
        follow(screen)
    }

    /** A change the control room makes: its command reaches the trip screen through the packet channel. Gives the ack id. */
    private fun controlRoom(cmd: String, emp: String): String {
        // The command is addressed to the trip stored under TRIPID; an empty default is used if
        // nothing has been stored.
        val code = SharedPreference(app).getString("TRIPID", "")
        val command = StandInServer.control("POST", "emscommand?cmd=$cmd&trip=$code&emp=$emp", "")
        runStartedServices()
        deliver(command)
        // The ack id is the text after the last "^" of the command.
        return command.substringAfterLast("^")
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The RecyclerView is measured and laid out at 1080 by 1800 so that its holders are bound; !!
     * fails if the position has no holder.
     */
    private fun rowView(a: Activity, i: Int): View = a.findViewById<RecyclerView>(R.id.recycler_view_empdetails)
        .apply { measure(0, 0); layout(0, 0, 1080, 1800) }.findViewHolderForAdapterPosition(i)!!.itemView

    private fun status(a: Activity, i: Int) = rowView(a, i).findViewById<TextView>(R.id.txt_status).text.toString()

    /** Taps the employee's row, then the option on the sheet it opens. */
    private fun employee(a: Activity, i: Int, option: Int) {
        rowView(a, i).performClick()
        a.findViewById<View>(option).performClick()
    }

    private fun popUpOk() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()

    /** Types into the verification / add-employee dialog and confirms. */
    private fun code(text: String) = ShadowDialog.getLatestDialog().run {
        findViewById<EditText>(R.id.edt_empidveri).setText(text)
        findViewById<View>(R.id.btn_addemployee).performClick()
    }

    private fun addEmployee(trip: Activity, id: String) {
        trip.findViewById<View>(R.id.txt_newemp).performClick()
        code(id)
    }

    /**
     * Turns the named server table, a JSON array, into a list of its objects.
     */
    private fun rows(name: String) = serverTable(name).let { a -> (0 until a.length()).map(a::getJSONObject) }

    /**
     * first throws if no row matches; optString compares rows that lack the key as an empty
     * string.
     */
    private fun row(name: String, key: String, value: String) = rows(name).first { it.optString(key) == value }

    /**
     * Matching "$header|" as a prefix excludes packets whose header only starts with the same
     * letters; "\$" is a literal dollar sign.
     */
    private fun packets(header: String) = rows("packets").map { it.getString("packet") }.filter { it.startsWith("\$$header|") }
}
