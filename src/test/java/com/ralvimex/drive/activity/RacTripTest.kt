/*
 * Runs RAC trips of one MDT driver end to end against StandInServer. Each test signs the driver in
 * through preferences and queues an offer. It then walks the trip's screens with clicks, dialogs
 * and handed-back results, checking the server's trip row and logged requests at each step. The
 * helpers are layered: acceptOffer, started, arrived, boarded and dropped each call the one
 * before, so a test can begin at the stage it needs. Screens opened for a result are built from
 * the intent their launcher fired, and their result is passed back by hand through result.
 */
package com.ralvimex.drive.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.lorralin.tracking.manager.VirtualOdometer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.camera.CameraMainActivity
import com.ralvimex.drive.driveraudit.AuditActivity
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.odometer.EnterOdometerActivity
import com.ralvimex.drive.odometer.TripOtpActivity
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.tripend.TripEndActivity
import com.ralvimex.drive.utilities.SharedPreference
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The RAC trip of the MDT driver (seed: shift 5002, trips 7001-7004), each job from the accepted
 * offer on: Home in front, the offer queued at the stand-in and collected by the device's polling.
 */
@RunWith(RobolectricTestRunner::class)
class RacTripTest : AppTest() {

    /**
     * A new process per test: the replies still on their way (the packet queue's, the last
     * screen's) are handled before this test ends, not by the next one's main looper, and the app
     * builds its charge database again and the tracker's odometer starts from nothing.
     */
    @After
    fun newProcess() {
        // Waits until the main looper has stayed idle for 1.5 s in a row, idling it every 20 ms.
        // Any busy check restarts the window, so a reply that lands 1 s in pushes the end to 2.5 s
        // or later.
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 1500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle) quietSince = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Both resets come after the looper has drained, so no late reply can fill them again for
        // the next test.
        ReflectionHelpers.setField(FareholderContent, "chargeDetailsDatabase", null)
        VirtualOdometer.resetVirtualOdometer()
    }

    /** What the MDT driver's sign-in leaves, then the app started from its launcher to Home. */
    private fun home(): HomeActivity {
        // Written before launch so the launcher finds a signed-in driver with an open shift and
        // goes straight to Home. Shift 5002 and the vehicle number are what the meter queue and
        // the documents page use later.
        SharedPreference(app).apply {
            putBoolean("LOGINSTATUS", true)
            putString("SHIFTID", "5002")
            setDriverDetails("DRIVERMOBILE", "9876500002")
            setDriverDetails("VEHICLENO", "KA05CD4321")
        }
        launch()
        return follow(HomeActivity::class.java).get()
    }

    private fun acceptOffer(job: String): DriveTripStart {
        val home = home()
        // Home's training check must be done before the offer is queued.
        waitFor("the training check") { home.isVideoCompleted }
        StandInServer.control("POST", "offer?job=$job", "")
        // Creating GPRSService starts the polling that collects the queued offer and opens
        // DriveTripStart.
        Robolectric.buildService(GPRSService::class.java).create()
        return follow(DriveTripStart::class.java).get()
    }

    /**
     * Each stage helper builds on the previous one, so a failure in an early stage fails every
     * test that starts later.
     */
    private fun started(job: String) = acceptOffer(job).let { click(it, R.id.btn_startTrip); follow(ProceedingPickup::class.java).get() }

    private fun arrived(job: String) = started(job).let {
        // Arrival is confirmed in a dialog before ReachedPickup opens.
        click(it, R.id.btn_submit)
        clickInDialog(R.id.btn_ok)
        follow(ReachedPickup::class.java).get()
    }

    /** PICKUP, with the customer's OTP (the trip's CRN) when the trip asks for it. */
    private fun boarded(job: String) = arrived(job).let {
        click(it, R.id.btn_submit)
        // Only 7001 gets a CRN here; 7003 asks for an odometer reading and an OTP instead and is
        // boarded by hand in its tests.
        if (job == "7001") enterCrn("4821")
        follow(RACTripStart::class.java).get()
    }

    private fun enterCrn(crn: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.txt_crnvalue).setText(crn)
        clickInDialog(R.id.btn_ok)
    }

    /** DROP; the charges are confirmed as they stand when the trip shows them. */
    private fun dropped(onTrip: RACTripStart): Intent {
        click(onTrip, R.id.btn_submit)
        // FARE_COMPONENT is read from the preferences the app filled, so the charges step runs
        // only for trips that turned it on.
        if (SharedPreference(app).getBoolean("FARE_COMPONENT", false)) confirmCharges(onTrip)
        // Returns whatever the drop started next: the receipt, the end odometer screen or the trip
        // end sheet, depending on the trip.
        return nextStarted()
    }

    private fun confirmCharges(onTrip: RACTripStart) {
        // The safe call covers the button not being inflated yet; the wait ends once it is shown.
        waitFor("the charges") { onTrip.findViewById<View>(R.id.buttonConfirmCharges)?.isShown == true }
        click(onTrip, R.id.buttonConfirmCharges)
    }

    /** A column of the trip's row at the stand-in. */
    private fun trip(job: String, column: String) = serverTable("trips").let { rows ->
        (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getString("JobNo") == job }.opt(column)?.toString() }

    /**
     * Returns the server's log of requests on that path as text. Request bodies sit in it as
     * escaped JSON strings, which is why checks look for backslash-escaped quotes.
     */
    private fun sent(path: String) = StandInServer.control("GET", "requests?path=$path", null)

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Six boxes, one digit each, so readings are typed zero-padded: 12000 goes in as 012000.
     */
    private val ODOMETER = intArrayOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6)
    /**
     * Box order for the trip OTP screen; digit i of the code goes to the i-th id.
     */
    private val OTP = intArrayOf(R.id.otp3, R.id.otp4, R.id.otp51, R.id.otp61)

    /**
     * The digits must number at least as many as the ids, or the index throws; extra digits are
     * ignored.
     */
    private fun type(activity: Activity, digits: String, vararg ids: Int) =
        ids.forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(digits[i].toString()) }

    /** The odometer screen the launcher opened: the reading typed, confirmed, accepted and handed back. */
    private fun odometer(launcher: Activity, reading: String, launched: Intent = nextStarted(),
                         screen: EnterOdometerActivity = start<EnterOdometerActivity>(launched).get()) {
        // Default arguments are evaluated in order: first the intent the launcher fired, then the
        // screen built from it. A test that has already had a reading refused passes both in to
        // reuse them.
        type(screen, reading, *ODOMETER)
        click(screen, R.id.tv_proceed)
        clickInDialog(R.id.tv_confirm_btn)
        // The screen finishes only once the reading is accepted, which may come after the click,
        // hence the wait.
        waitFor("the reading to be accepted") { screen.isFinishing }
        // The screen's result code and intent are final only once it finishes, so the hand-back
        // comes last.
        result(screen, launched, launcher)
    }

    /** The customer's OTP typed on the screen the launcher opened, and the screen's result handed back. */
    private fun otp(launcher: Activity, code: String, launched: Intent = nextStarted(),
                    screen: TripOtpActivity = start<TripOtpActivity>(launched).get()) {
        type(screen, code, *OTP)
        click(screen, R.id.tv_validateotp)
        // Unlike odometer, there is no wait: the OTP screen's result is read straight after the
        // click.
        result(screen, launched, launcher)
    }

    /** The host hands a screen's result back to the one that launched it. */
    private fun <T : Activity> result(from: Activity, launched: Intent, to: T) =
        shadowOf(to).receiveResult(launched, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun rows(list: RecyclerView): List<View> {
        // A measure and layout pass is forced at 720 by 2000 pixels so the RecyclerView binds its
        // rows now. The height spec 0 is UNSPECIFIED with size 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 720, 2000)
        // Only laid-out children are returned, so an index means a row that fit, not any adapter
        // position.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun tripRunsFromOfferToRating() {
        // 7001 takes the plain path: no odometer, and a CRN at pickup.
        val start = acceptOffer("7001")
        // The server row's state is checked after each screen, tying every step to its status
        // update.
        assertEquals("accepted", trip("7001", "state"))
        click(start, R.id.btn_startTrip)
        val proceeding = follow(ProceedingPickup::class.java).get()
        assertEquals("started", trip("7001", "state"))
        click(proceeding, R.id.btn_submit)
        clickInDialog(R.id.btn_ok)
        val reached = follow(ReachedPickup::class.java).get()
        assertEquals("arrived", trip("7001", "state"))
        click(reached, R.id.btn_submit)
        enterCrn("4821")
        val onTrip = follow(RACTripStart::class.java).get()
        assertEquals("boarded", trip("7001", "state"))
        // The drop returns the receipt's intent, which is started here by hand.
        val receipt = start<TripReceipt>(dropped(onTrip)).get()
        assertEquals("ended", trip("7001", "state"))
        // 25.5 km booked: 300 base + 15.5 extra km x 18 = 579, GST 14 + 14, platform fee 10 = 617; 200 prepaid
        assertEquals("₹ 417", text(receipt, R.id.txt_totalFare))
        // Finishing the receipt closes the trip before any rating is given.
        click(receipt, R.id.btn_finish)
        val rating = follow(CustomerRating::class.java).get()
        assertEquals("closed", trip("7001", "state"))
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        click(rating, R.id.btn_submitRating)
        follow(HomeActivity::class.java)
        // The 4f rating is stored as the text 4.0.
        assertEquals("4.0", trip("7001", "Rating"))
    }

    @Test
    fun startSendsTheEventAndItsFareComponentsShowAtPickup() {
        val reached = arrived("7001")
        // The start event carries the device's latitude, escaped inside the logged body.
        assertTrue(sent("events/start").contains("\\\"lat\\\":12.9716"))
        waitFor("the fare cards") { reached.findViewById<View>(R.id.exclusiveCard).isShown }
        // Two exclusive fare components and one inclusive one show at pickup.
        assertEquals(2, reached.findViewById<RecyclerView>(R.id.exclusiveList).adapter!!.itemCount)
        assertEquals(1, reached.findViewById<RecyclerView>(R.id.inclusivelist).adapter!!.itemCount)
    }

    @Test
    fun onTheWayToPickupTheDriverCallsNavigatesChatsAndArrives() {
        val proceeding = started("7001")
        click(proceeding, R.id.btn_call)
        assertEquals("tel:9123456780", nextStarted().dataString)
        click(proceeding, R.id.img_navigate)
        // Navigating also starts ChatHeadService; the sequence drains started services until one
        // matches or none are left.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == ChatHeadService::class.java.name })
        // The navigation intent carries the pickup coordinates.
        assertEquals("google.navigation:q=12.9784, 77.6408", nextStarted().dataString)
        click(proceeding, R.id.fab_chatimage)
        val chat = follow(DriverToRiderChatPage::class.java).get()
        assertEquals("https://www.primary-domain.example/chat/7001",
            shadowOf(chat.findViewById<WebView>(R.id.chat_webview)).lastLoadedUrl)
        click(proceeding, R.id.btn_submit)
        clickInDialog(R.id.btn_ok)
        follow(ReachedPickup::class.java)
        assertEquals("arrived", trip("7001", "state"))
    }

    @Test
    fun boardingTakesTheStartOdometerAndTheCustomersOtp() {
        // 7003 asks for a start odometer and the customer's OTP instead of a CRN.
        val reached = arrived("7003")
        click(reached, R.id.btn_submit)
        odometer(reached, "012000")
        // The reading typed as 012000 reaches the server as 12000.0.
        assertEquals("12000.0", trip("7003", "StartOdometer"))
        // The OTP screen's intent is kept so the same screen can be retried after a wrong code.
        val otpIntent = nextStarted()
        val otp = start<TripOtpActivity>(otpIntent).get()
        type(otp, "1111", *OTP)
        click(otp, R.id.tv_validateotp)
        // A wrong code leaves the screen open with a toast; the helper then types the right one on
        // that same screen.
        assertEquals("OTP invalid", ShadowToast.getTextOfLatestToast())
        otp(reached, "3906", otpIntent, otp)
        follow(RACTripStart::class.java)
        assertEquals("boarded", trip("7003", "state"))
    }

    @Test
    fun notBoardedNeedsAReasonAndClosesTheTrip() {
        val reached = arrived("7001")
        // Not boarded opens a reason dialog, and a submit with no reason checked is refused.
        click(reached, R.id.not_boarded)
        val dialog = ShadowDialog.getLatestDialog()
        clickInDialog(R.id.btn_submit)
        assertEquals("Please select a valid reason", ShadowToast.getTextOfLatestToast())
        (dialog.findViewById<RadioGroup>(R.id.rg_reasons).getChildAt(0) as RadioButton).isChecked = true
        clickInDialog(R.id.btn_submit)
        follow(HomeActivity::class.java)
        assertTrue(reached.isFinishing)
        assertEquals("not_boarded", trip("7001", "state"))
    }

    @Test
    fun theMeterStartsTheTripAtPickup() {
        arrived("7001")
        // A meter trip-start message is queued on the driver's shift for the device to poll.
        StandInServer.control("POST", "queue?shift=5002",
            "\$SUNMETERTRIPSTART|M1|7001|KA05CD4321|1|171226103500|A|1258.7040|07738.4480|0|0|0|0|12345|^M7001")
        // Thirty seconds of virtual time let the polling pick the message up and board the trip
        // without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        follow(RACTripStart::class.java)
        assertEquals("boarded", trip("7001", "state"))
        // the meter's odometer and time go with the pickup
        assertTrue(sent("UpdateJobStatusV2").contains("|12345|2026-12-17 10:35:00|"))
    }

    @Test
    fun auditTakesAPhotoPerRowUploadsItAndRetriesAFailedUpload() {
        // 7002 puts an audit between starting the trip and heading to pickup.
        click(acceptOffer("7002"), R.id.btn_startTrip)
        val audit = follow(AuditActivity::class.java).get()
        val list = audit.findViewById<RecyclerView>(R.id.rv_click_photos)
        waitFor("the audit rows") { list.adapter?.itemCount == 2 }
        // Row 0 uploads with the upload host up and row 1 with it down, so one upload succeeds and
        // one fails.
        for ((row, down) in listOf(0 to false, 1 to true)) {
            StandInServer.control("POST", "outage?host=upload-api.example&on=$down", "")
            rows(list)[row].findViewById<View>(R.id.rl_click_photo).performClick()
            val cameraIntent = nextStarted()
            val camera = start<CameraMainActivity>(cameraIntent).get()
            click(camera, R.id.camera_capture_button)
            // The camera screen launches its own capture intent. Its answer, a 40 by 30 bitmap in
            // the data extra, is handed back before the camera's result goes to the audit.
            shadowOf(camera).receiveResult(nextStarted(), Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
            result(camera, cameraIntent, audit)
            // Splitting the log on the method key gives one part more than there are requests. So
            // row + 2 parts means one upload is logged after row 0 and two after row 1.
            waitFor("the upload") { sent("file/upload").split("\"method\"").size == row + 2 }
        }
        waitFor("the failed row") { rows(list)[1].findViewById<View>(R.id.tv_try_again).isShown }
        // The first row's upload is stored while the second waits for a retry.
        assertTrue(StandInServer.control("GET", "table/audit_uploads", null).contains("front_view"))
        StandInServer.control("POST", "outage?host=upload-api.example&on=false", "")
        // Lifting the outage and running the scheduled work lets the failed upload retry and store
        // the odometer view.
        runScheduledWork()
        waitFor("the retried upload") { StandInServer.control("GET", "table/audit_uploads", null).contains("odometer_view") }
        click(audit, R.id.tv_proceed)
        val proceeding = follow(ProceedingPickup::class.java).get()
        // The first stopover of the pickup screen is checked by name once the list shows.
        waitFor("the stopovers") { proceeding.findViewById<View>(R.id.rv_stopover).isShown }
        assertEquals("Hebbal Flyover", (rows(proceeding.findViewById(R.id.rv_stopover))[0]
            .findViewById<TextView>(R.id.tv_stop_location)).text.toString())
    }

    @Test
    fun dropTakesTheEndOdometerAndTheFareFollowsTheDistance() {
        val reached = arrived("7003")
        click(reached, R.id.btn_submit)
        odometer(reached, "012000")
        otp(reached, "3906")
        val onTrip = follow(RACTripStart::class.java).get()
        val endIntent = dropped(onTrip)
        val end = start<EnterOdometerActivity>(endIntent).get()
        // 11990 is below the 12000 start, so it is refused with a toast and the screen stays open.
        type(end, "011990", *ODOMETER)
        click(end, R.id.tv_proceed)
        assertEquals("End odometer should not be less than or equal to the start odometer", ShadowToast.getTextOfLatestToast())
        // The same intent and screen are reused for the valid reading; 12030 minus 12000 gives the
        // 30 km the fare uses.
        odometer(onTrip, "012030", endIntent, end)
        val receipt = follow(TripReceipt::class.java).get()
        // 30 km: 300 + 20 extra km x 18 = 660, GST 17 + 17, platform fee 10 = 704; 200 prepaid
        assertEquals("₹ 504", text(receipt, R.id.txt_totalFare))
        assertEquals("TOTAL DISTANCE : 30.0 KM", text(receipt, R.id.txt_totalDistance))
    }

    @Test
    fun chargesAddedOnTheTripReachTheFare() {
        val onTrip = boarded("7001")
        click(onTrip, R.id.btn_submit)
        val list = onTrip.findViewById<RecyclerView>(R.id.list)
        // Three charge types are offered, and the first row opens its entry page.
        waitFor("the charges") { list.adapter?.itemCount == 3 }
        rows(list)[0].performClick()
        waitFor("the charge page") { onTrip.findViewById<View>(R.id.editTextTextPersonName) != null }
        onTrip.findViewById<EditText>(R.id.editTextTextPersonName).setText("150")
        // Saving asks for confirmation in a dialog before the amount counts.
        click(onTrip, R.id.button)
        waitFor("the confirm sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_confirm) != null }
        clickInDialog(R.id.tv_confirm_btn)
        // The running total shows 150 once the charge is confirmed.
        waitFor("the charge total") { text(onTrip, R.id.textView4) == "₹ 150" }
        // Back on the list, the first row must now show the toll's amount.
        click(onTrip, R.id.imageView4)
        waitFor("the toll") { onTrip.findViewById<RecyclerView>(R.id.list)?.let { rows(it).firstOrNull()
            ?.findViewById<TextView>(R.id.item_number)?.text.toString() == "₹ 150" } == true }
        confirmCharges(onTrip)
        val receipt = follow(TripReceipt::class.java).get()
        // The toll goes into the trip-end request by key and amount.
        assertTrue(sent("RACTripEndV3").contains("\\\"key\\\":\\\"Toll\\\",\\\"amount\\\":150"))
        // 567 is the plain trip's 417 plus the 150 toll.
        assertEquals("₹ 567", text(receipt, R.id.txt_totalFare))
    }

    @Test
    fun receiptPollsThePaymentPrintsAndClosesTheTrip() {
        val receipt = start<TripReceipt>(dropped(boarded("7001"))).get()
        assertEquals("₹ 417", text(receipt, R.id.txt_totalFare))
        // The extra-time popup reports no extra minutes for this trip.
        click(receipt, R.id.imageView7)
        waitFor("the extra-time popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertEquals("0 Minutes Extra", shadowOf(app).latestPopupWindow.contentView
            .findViewById<TextView>(R.id.tv_ExtraTimeTravelled).text.toString())
        // An online payment of the full 417 is registered, and the check-payment tap then finds
        // it.
        StandInServer.control("POST", "pay?job=7001&amount=417", "")
        click(receipt, R.id.btn_checkpayment)
        // The amount to collect drops to 0 once the payment is found.
        waitFor("the payment") { text(receipt, R.id.txt_totalFare) == "₹ 0" }
        assertEquals("Paid online, nothing to collect", text(receipt, R.id.txt_Messagedetails))
        // the paired printer, Bluetooth off: the print asks the system to turn it on
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(printer).setName("Robokits_Bluetooth")
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setBondedDevices(setOf(printer)); setEnabled(false) }
        // A resolving activity is registered so the enable request that printing fires with the
        // adapter off can be started.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "RequestEnable" } })
        click(receipt, R.id.btn_print)
        // Enabled before the result is delivered, so the app finds the adapter on when it goes on
        // printing.
        bluetooth.setEnabled(true)
        shadowOf(receipt).receiveResult(nextStarted(), Activity.RESULT_OK, null)
        // The wait ends once bytes reach the output of the receipt's printer socket.
        waitFor("the printer") { receipt.mmSocket?.let { shadowOf(it).outputStreamSink.available() > 0 } == true }
        // Reads every byte buffered so far as one string.
        val printed = shadowOf(receipt.mmSocket).outputStreamSink.let { String(it.readNBytes(it.available())) }
        assertTrue(printed.contains("Trip id: 7001") && printed.contains("AMOUNT TO PAY:0"))
        click(receipt, R.id.btn_finish)
        follow(CustomerRating::class.java)
        assertEquals("closed", trip("7001", "state"))
    }

    @Test
    fun aLowRatingNeedsAReasonAndTheRatingScreenComesBackAfterARestart() {
        // Only the finish tap happens here; the rating is left pending.
        click(start<TripReceipt>(dropped(boarded("7001"))).get(), R.id.btn_finish)
        follow(CustomerRating::class.java)
        // A fresh launch with the rating still pending comes back to the rating screen.
        launch()
        val rating = follow(CustomerRating::class.java).get()
        // Three stars need a reason, so a submit without one is refused.
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        click(rating, R.id.btn_submitRating)
        assertEquals("Select Reason", ShadowToast.getTextOfLatestToast())
        (rating.findViewById<RadioGroup>(R.id.rg_reason).getChildAt(1) as RadioButton).isChecked = true
        click(rating, R.id.btn_submitRating)
        follow(HomeActivity::class.java)
        assertEquals("Rude behaviour", trip("7001", "RatingReason"))
    }

    @Test
    fun aTripThatAsksForTheTripEndSheetSettlesThere() {
        // 7004's drop opens TripEndActivity instead of the receipt.
        val end = start<TripEndActivity>(dropped(boarded("7004"))).get()
        assertEquals("₹ 417", text(end, R.id.balance_amount))
        click(end, R.id.textEndtrip)
        clickInDialog(R.id.amt1)
        // The first preset amount fills in 917, 500 above the 417 balance.
        assertEquals("917", (ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.enter_amount)).text.toString())
        // Saving settles the trip and closes it.
        clickInDialog(R.id.tv_save)
        follow(HomeActivity::class.java)
        assertEquals("closed", trip("7004", "state"))
    }

    @Test
    fun theProfileOpensTheVehicleDocuments() {
        click(home(), R.id.txt_driverprofile)
        click(follow(DriverProfile::class.java).get(), R.id.vehicle_doc)
        val documents = follow(VmsDocument::class.java).get()
        // The documents page is addressed by the vehicle number written in home() and the vendor
        // id.
        assertEquals("https://www.primary-domain.example/vms/documents?vehicle=KA05CD4321&vendor=3001",
            shadowOf(documents.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
