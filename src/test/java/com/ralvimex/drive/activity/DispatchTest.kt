/*
 * Drives Home end to end as a signed-in driver. Each test signs in, starts SplashScreen as the
 * launcher would, follows it to HomeActivity, and optionally goes on duty. It then runs the
 * services Splash started, so the packet channel polls StandInServer. Server messages are queued
 * with deliver, picked up by the next polling packet, and answered with dialogs or new screens.
 * The checks read the server tables as raw JSON text. The helpers depend on each other in order:
 * myJobs needs a built Home, and row needs a page that myJobs returned.
 */
package com.ralvimex.drive.activity

import android.app.ActivityManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject

/** Job offers and other server messages reach Home through the packet channel (polling). */
@RunWith(RobolectricTestRunner::class)
class DispatchTest : AppTest() {
    /**
     * EMS offer in the pipe-separated form that polling returns. Tests reuse it, swapping its trip
     * id or its message type, so the substrings "E9001" and the leading type must each occur where
     * the replacements expect them.
     */
    private val ems = "\$SUNEMSTRIPDETAILS|1|E9001|P/Whitefield Tech Park|09:00/08:15|" +
        "E101~Priya Nair~12 Residency Road~ITPL~12.9700~77.6000~F~1~0~08:15~9000000011~E101~tok1|true|false|\$^C9001"

    /**
     * RAC offer. The tests' comments read field 20 as ShowReject, field 21 as whether to ask, and
     * field 22 as the screen status, where 6 routes to ProceedingPickup. The chat-head test
     * replaces the exact run "|false|true|6|", so that run must stay as written.
     */
    private val rac = "\$SUNRACTRIP|7001|Asha Rao|Airport Drop|17-12-2026 10:30|80 Feet Road, Indiranagar|Kempegowda Airport T1|" +
        "12.9784,77.6408|13.1989,77.7068|9123456780|NA|2|12.9716,77.5946|Auto|0|Auto|0|Auto|0|Airport drop|false|true|6|^C7001"

    /** Signed in, Home in front (on duty), with the tracking services running as the host runs them. */
    private fun home(onDuty: Boolean = true, trained: Boolean = true): ActivityController<HomeActivity> {
        // Sign-in state has to be in preferences and the app database before Splash reads it, or
        // Splash would not route to Home.
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val home = follow(HomeActivity::class.java)
        // Going on duty is a click on the same switch a driver uses. The duty test skips it so it
        // can see the off-duty state first.
        if (onDuty) home.get().findViewById<View>(R.id.switch_button).performClick()
        // isVideoCompleted turns true only after the training check has answered. Waiting here
        // keeps offers from being refused for pending training; the training test passes trained =
        // false so that refusal can happen.
        if (trained) waitFor("the training check") { home.get().isVideoCompleted }
        // The card becomes visible only after the map fragment gets the booked trips' reply, so
        // every test starts once Home's first load is over.
        if (onDuty) waitFor("the trip card of the booked trips") { home.get().findViewById<View>(R.id.card_view)?.visibility == View.VISIBLE }
        // Splash started TrackingService, which starts GPRSService and FusedLocationService
        assertEquals(com.ralvimex.drive.services.TrackingService::class.java.name, shadowOf(app).peekNextStartedService()?.component?.className)
        // Drains every started service: TrackingService first, then GPRSService and
        // FusedLocationService as it starts them. Without this no packets go out and no fix is
        // taken.
        runStartedServices()
        return home
    }

    /**
     * Raw JSON text of a server table. Tests search it with contains or Regex rather than parsing
     * it.
     */
    private fun table(name: String) = StandInServer.control("GET", "table/$name", null)

    private fun dialog(): Dialog {
        // Offers are shown on a later main-looper turn after a reply arrives on another thread, so
        // this waits for one. It returns the newest dialog, so a test must not let another dialog
        // open before reading it.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun tabsOpenTheirScreens() {
        val home = home().get()
        val prefs = SharedPreference(app)
        // what a sign-in with a session and a due GoSafe activity leaves
        prefs.putString(app.getString(R.string.session_id), "session-1")
        prefs.putBoolean("SafeLogin", true)
        prefs.putString("GOSAFEDATA", "\$GOSAFEDATA|arogya_setu~1|training_video~0|infographic_card~0|sanitization_kit~0|#")
        // Clicks a bottom-bar entry, runs the 100 ms that Home waits before swapping fragments,
        // and returns what R.id.frame then holds.
        fun tab(id: Int): Any? {
            home.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return home.supportFragmentManager.findFragmentById(R.id.frame)
        }
        assertTrue(tab(R.id.action_myjobs) is com.ralvimex.drive.fragment.MyJobFragment)
        // the bar colours the entry of the tab shown
        fun colour(id: Int) = home.findViewById<TextView>(id).compoundDrawables[1].colorFilter
        // The shown tab's top drawable is tinted colorPrimary and the others Black, all with
        // SRC_IN. PorterDuffColorFilter equality compares colour and mode, so the list comparison
        // checks all three tints.
        assertEquals(listOf(R.color.Black, R.color.colorPrimary, R.color.Black).map { android.graphics.PorterDuffColorFilter(app.getColor(it), android.graphics.PorterDuff.Mode.SRC_IN) },
            listOf(R.id.action_home, R.id.action_myjobs, R.id.action_mygosafe).map(::colour))
        // My Jobs sets its ViewPager adapter only after its lists arrive. The top layout stays
        // hidden while this tab is shown.
        waitFor("My Jobs' lists") { home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).adapter != null }
        assertEquals(View.GONE, home.findViewById<View>(R.id.rl_topLayout).visibility)
        assertTrue(tab(R.id.action_myearnings) is com.ralvimex.drive.fragment.MyEarningsFragment)
        assertTrue(tab(R.id.action_fuel) is com.ralvimex.drive.fragment.FuelDashboardFragment)
        assertTrue(tab(R.id.action_training) is com.ralvimex.drive.trainingmodule.ui.AllTrainingFragment)
        // Back from a tab returns to MapFragment and shows the top layout again.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is com.ralvimex.drive.fragment.MapFragment)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_topLayout).visibility)
        // These entries start activities instead of swapping fragments. nextStarted takes each
        // intent in the order the clicks happen.
        for ((id, screen) in listOf(R.id.action_profile to DriverProfile::class.java, R.id.action_mygosafe to GoSafeActivity::class.java,
                R.id.action_scoreboard to com.ralvimex.drive.performance.ui.PerformanceDashboardActivity::class.java)) {
            tab(id)
            assertEquals(screen.name, nextStarted().component?.className)
        }
    }

    @Test
    fun dutySwitchTellsTheServerAndGatesOffers() {
        val home = home(onDuty = false).get()
        // The status reads "11" before going on duty, and the check after going off duty expects
        // the same. On and off duty are therefore told apart only by the packets.
        assertEquals("11", SharedPreference(app).getString("DEVICESTATUS", ""))
        val bar = home.findViewById<View>(R.id.ll_bottomnavigation)
        // The bottom bar is shown only while on duty.
        assertEquals(View.GONE, bar.visibility)
        // off duty, an offer is collected but not shown
        deliver(ems)
        // The offer was collected, yet no dialog with a trip id has appeared.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.txt_tripid) != null })
        home.findViewById<View>(R.id.switch_button).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("ON DUTY", home.findViewById<TextView>(R.id.text_dutytype).text)
        // On duty, the status packet carries 1 in its third field and polling packets follow. The
        // regex accepts any digits in the second field.
        waitFor("the duty packets") { table("packets").let { Regex("\\\$SUNDRIVERSTATUS\\|\\d+\\|1\\|").containsMatchIn(it) && it.contains("\$SUNPOLL|") } }
        home.findViewById<View>(R.id.switch_button).performClick()
        assertEquals(View.GONE, bar.visibility)
        assertEquals("11", SharedPreference(app).getString("DEVICESTATUS", ""))
        // Going off duty sends the same packet with 0 in that field.
        waitFor("the off-duty packet") { Regex("\\\$SUNDRIVERSTATUS\\|\\d+\\|0\\|").containsMatchIn(table("packets")) }
    }

    @Test
    fun offlinePacketsWaitUntilBackOnline() {
        val home = home().get()
        // These are captured while online, so online(true) can restore the same info and network.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val info = cm.activeNetworkInfo
        val network = cm.activeNetwork
        fun online(on: Boolean) {
            // the system's part: the network state, its callbacks and the connectivity broadcast
            shadowOf(cm).setDefaultNetworkActive(on)
            shadowOf(cm).setActiveNetworkInfo(if (on) info else null)
            // Both each registered NetworkCallback and each CONNECTIVITY_ACTION receiver hear the
            // change, which covers both ways the app could listen.
            shadowOf(cm).networkCallbacks.forEach { if (on) it.onAvailable(network) else it.onLost(network) }
            shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
                .forEach { it.broadcastReceiver.onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION)) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Finds the offline snackbar by its text anywhere in the window, counting only views that
        // are actually shown.
        fun snackShown() = home.window.decorView.rootView.let { root ->
            val found = ArrayList<View>()
            root.findViewsWithText(found, "Device Not connected to internet...!", View.FIND_VIEWS_WITH_TEXT)
            found.any { it.isShown }
        }
        online(false)
        assertTrue(snackShown())
        // a low-memory alert written while offline waits in the queue
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!table("packets").contains("SUNLOWMEMORY"))
        online(true)
        // Once back online, both the queued memory packet and a network-change packet reach the
        // server.
        waitFor("the waiting packets") { table("packets").let { it.contains("|MEMORY_RUNNING_LOW|") && it.contains("\$SUNDRIVENETCHG|") } }
        assertTrue(!snackShown())
    }

    @Test
    fun pushShowsANotificationOrOpensHomeWithTheTraining() {
        home()
        // The app registers its FCM token after Home is up; push sends its messages to that token.
        waitFor("the FCM registration") { table("fcm_tokens").contains("\"token\"") }
        val token = Regex("\"token\":\"([^\"]+)\"").find(table("fcm_tokens"))!!.groupValues[1]
        val am = app.getSystemService(ActivityManager::class.java)
        fun push(title: String, data: JSONObject) {
            val message = JSONObject().put("token", token).put("data", data)
                .put("notification", JSONObject().put("title", title).put("body", "Please read it today"))
            // Posts in the FCM v1 send shape, a message object holding token, data and
            // notification. A 200 reply means the message was accepted.
            val c = URL("https://fcm.googleapis.com/v1/projects/rydecaptain/messages:send").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(JSONObject().put("message", message).toString().toByteArray()) }
            assertEquals(200, c.responseCode)
            // the stand-in hands the message to the app's MESSAGING_EVENT service, which the host runs
            var event: Intent? = null
            waitFor("the message") { shadowOf(app).nextStartedService?.takeIf { it.action == "com.google.firebase.MESSAGING_EVENT" }?.also { event = it } != null }
            Robolectric.buildService(com.ralvimex.drive.notification.RydeCaptainMessagingService::class.java, event).create().startCommand(0, 1)
        }
        // With the app's process listed as foreground, the push shows a notification. After the
        // list is emptied, a training push starts Home instead.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }))
        push("Shift reminder", JSONObject())
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .first { it.extras.getString(Notification.EXTRA_TITLE) == "Shift reminder" }
        // Tapping the notification opens HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
        // in the background, a training push opens Home with its module
        shadowOf(am).setProcesses(emptyList())
        // The module is encoded twice: as a JSON string inside trainingData, which is itself a
        // string inside value. The service unwraps it into the TrainingModuleResponse extra
        // checked below.
        val module = JSONObject().put("trainingId", 7).put("title", "Road safety").put("description", "Night driving")
            .put("isMandatory", 1).put("doc", JSONArray())
        push("New training", JSONObject().put("value", JSONObject().put("trainingData", module.toString()).toString()))
        val opened = nextStarted()
        assertEquals(HomeActivity::class.java.name, opened.component?.className)
        assertEquals("Road safety", opened.getParcelableExtra<AllTrainingListModel.TrainingModuleResponse>("notification_data")?.title)
    }

    @Test
    fun trackingKeepsTheFixThatPollingReports() {
        home()
        // Notification id 1 is the one TrackingService posts once tracking has started.
        val tracking = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Tracking Started", tracking.extras.getString(Notification.EXTRA_TEXT))
        // FusedLocationService takes each fix of the fused provider
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 12.9352; longitude = 77.6245; accuracy = 4f; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
        // GpsdataElements holds the latest fix in static fields, and packet building reads it from
        // there.
        assertEquals(12.9352, GpsdataElements.latitude, 1e-9)
        // Advancing 30 s lets the next polling packet go out, carrying the fix as "|lat|lon|".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("a polling packet with the fix") { table("packets").contains("|12.9352|77.6245|") }
        // GPS switched off, then on again, is reported to the server and marks the fixes invalid meanwhile
        fun gpsStatus(status: Int) = Regex("\\\$SUNDRIVELOCSTATUS\\|\\d+\\|1\\|$status\\|9876543210\\|").containsMatchIn(table("packets"))
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitFor("the GPS-off packet") { gpsStatus(0) }
        // While GPS is off, fixes are marked "V"; once GPS is back on they are marked "A".
        assertEquals("V", GpsdataElements.gps_valid)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        waitFor("the GPS-on packet") { gpsStatus(1) }
        assertEquals("A", GpsdataElements.gps_valid)
    }

    @Test
    fun mockLocationIsFlaggedOnHome() {
        // The mock fix is set before Home starts, so Home's first location check sees it. The test
        // passes once a dialog shows and its button2 accepts a click.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 12.97; longitude = 77.59; accuracy = 4f; time = System.currentTimeMillis(); isMock = true })
        home()
        dialog().findViewById<View>(R.id.button2).performClick()
    }

    @Test
    fun chatHeadFloatsWhileNavigatingToThePickup() {
        home()
        // Setting the ask flag to false means the offer opens no dialog; ProceedingPickup starts
        // directly.
        deliver(rac.replace("|false|true|6|", "|false|false|6|"))  // accepted without asking
        val pickup = start<ProceedingPickup>(nextStarted())
        // Navigate starts ChatHeadService and also the navigation intent for the pickup's
        // coordinates.
        pickup.get().findViewById<View>(R.id.img_navigate).performClick()
        // Drains the started services up to the chat head's; first throws if the chat head never
        // started.
        val chat = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == ChatHeadService::class.java.name }
        assertEquals("google.navigation:q=12.9784, 77.6408", nextStarted().data.toString())
        // the host runs the chat head over the maps app; a tap on it brings the app back
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildService(ChatHeadService::class.java, chat).create()
        val head = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.last { it is android.widget.ImageView }
        // A down and an up at the same point count as a tap, and the tap starts SplashScreen.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) head.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        assertEquals(SplashScreen::class.java.name, nextStarted().component?.className)
        // back on the pickup screen, the chat head goes
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo()
            .apply { service = ComponentName(app, ChatHeadService::class.java) }))
        pickup.pause().resume()
        assertEquals(ChatHeadService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun myJobsAndTheTripCardStartBookedTrips() {
        // My Jobs: upcoming trips from the bookings, completed ones from the driver's history
        val page = myJobs(home().get())
        // the EMS and planned trips of the shift come first, then the bookings
        row(page("UPCOMING"), 2).performClick()
        // GetTripDetails offers the trip as dispatch does; it is taken without asking (its ShowPopup is false)
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
        // Row 2 of UPCOMING is trip 7101, which the app stores as the current trip.
        assertEquals("7101", SharedPreference(app).getString("TRIPID", ""))
        // the Home card shows the next booked trip and starts it the same way
        val next = start<HomeActivity>(Intent(app, HomeActivity::class.java)).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A pickup time ending in 15:00 shows the card holds the next booked trip, which the click
        // below starts as 7102.
        waitFor("the trip card") { next.findViewById<TextView>(R.id.tv_pickup_time)?.text?.endsWith("15:00") == true }
        next.findViewById<View>(R.id.card_view).performClick()
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
        assertEquals("7102", SharedPreference(app).getString("TRIPID", ""))
    }

    @Test
    fun myJobsListsEmsTripsAndStreetJobsAndStartsAnEmsTrip() {
        val page = myJobs(home().get())
        fun values(row: View) = listOf(R.id.layout_val2, R.id.layout_val3, R.id.layout_val4, R.id.layout_val5).map { row.findViewById<TextView>(it).text.toString() }
        // the street job the driver finished, after the RAC history
        assertEquals(listOf("2026-12-16 18:00:00", "2026-12-16 18:25:00", "6.20 KM", "25 MIN"), values(row(page("COMPLETED"), 5)))
        val ems = row(page("UPCOMING"), 0)
        // Row 0 of UPCOMING is the EMS trip. Clicking it shows the offer dialog instead of
        // starting the trip.
        assertEquals(listOf("Pickup", "09:00", "07:30", "EMS7001"), values(ems))
        ems.performClick()
        waitFor("the offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txt_tripid) != null }
        val offer = ShadowDialog.getLatestDialog()
        assertEquals("EMS7001", offer.findViewById<TextView>(R.id.txt_tripid).text)
        offer.findViewById<View>(R.id.btn_emsAccept).performClick()
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
    }

    /** Home's My Jobs tab once the shifts have arrived: its pages by tag. */
    private fun myJobs(home: HomeActivity): (String) -> View {
        home.findViewById<View>(R.id.action_myjobs).performClick()
        // Runs the 100 ms that Home waits before swapping in the tab's fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        fun page(tag: String) = home.findViewById<View>(R.id.viewpager).findViewWithTag<View>(tag)
        fun count(tag: String) = page(tag)?.findViewById<TextView>(R.id.txt_jobCount)?.text
        // Waits until both pages show their totals, 4 upcoming and 6 completed, for the data the
        // server holds after a reset.
        waitFor("the shifts") { count("UPCOMING") == "Total Trips : 4" && count("COMPLETED") == "Total Trips : 6" }
        // Returns the page lookup so tests can fetch pages by tag.
        return ::page
    }

    /** Row i of a My Jobs page, laid out. */
    private fun row(page: View, i: Int): View = page.findViewById<RecyclerView>(R.id.recycler_view)
        .apply { measure(0, 0); layout(0, 0, 720, 10000) }.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun emsOfferReachesHomeAndAcceptOpensTheTrip() {
        val home = home()
        deliver(ems)
        val offer = dialog()
        // Trip id and start time are shown as the message carries them.
        assertEquals("E9001", offer.findViewById<TextView>(R.id.txt_tripid).text)
        assertEquals("08:15", offer.findViewById<TextView>(R.id.txt_jobstarttime).text)
        // the command id and the trip are acknowledged as packets
        waitFor("the acks") { table("packets").contains("\$SUNEMSTRIPACK|E9001|5001|") && table("server_messages").contains("\"acked\":true") }
        offer.findViewById<View>(R.id.btn_emsAccept).performClick()
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
        // Accepting finishes Home, which is why the next test step builds a new Home.
        assertTrue(home.get().isFinishing)
    }

    @Test
    fun plannedAndRacOffersOpenTheirScreens() {
        home()
        // Only the message type and trip id change, and the accept then opens
        // PlannedEmsDriveTripStart.
        deliver(ems.replace("\$SUNEMSTRIPDETAILS|1|E9001", "\$SUNEMSPLANNEDTRIPDETAILS|1|P9101"))
        dialog().findViewById<View>(R.id.btn_emsAccept).performClick()
        assertEquals(PlannedEmsDriveTripStart::class.java.name, nextStarted().component?.className)
        // a RAC offer that asks (field 21) and then routes by its screen status (field 22: 6, to pickup)
        start<HomeActivity>(Intent(app, HomeActivity::class.java))
        deliver(rac)
        val offer = dialog()
        assertEquals("Asha Rao", offer.findViewById<TextView>(R.id.rac_custname).text)
        // field 20 (ShowReject) is false: no Reject button
        assertEquals(View.GONE, offer.findViewById<View>(R.id.btn_racReject).visibility)
        waitFor("the RAC ack") { table("packets").contains("\$SUNRACTRIPACK|C7001|") }
        offer.findViewById<View>(R.id.btn_racAccept).performClick()
        assertEquals(ProceedingPickup::class.java.name, nextStarted().component?.className)
        assertEquals("7001", SharedPreference(app).getString("TRIPID", ""))
    }

    @Test
    fun pendingMandatoryTrainingHoldsOffers() {
        // Training 1 is assigned to driver 1001 before Home runs its training check, so the check
        // finds it pending.
        StandInServer.control("POST", "training/assign?driver=1001&trainingId=1", "")
        val home = home(trained = false).get()
        waitFor("the training sheet") { home.findViewById<View>(R.id.training_bottomsheet).isShown }
        deliver(ems)
        // The refusal appears as a toast, with no offer dialog.
        waitFor("the refusal") { ShadowToast.showedToast("Please Complete The Training") }
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.txt_tripid) != null })
    }

    @Test
    fun rejectedEmsOfferIsDeclinedAtTheServer() {
        home()
        deliver(ems)
        val offer = dialog().apply { findViewById<View>(R.id.btn_emsReject).performClick() }
        // The toast confirms the server's reply to the reject, after which the dialog is closed.
        waitFor("the reject reply") { ShadowToast.showedToast("Trip E9001 rejected") }
        assertFalse(offer.isShowing)
        assertTrue(table("server_messages").contains("\"rejected\":true"))
        // the next offer is shown again
        deliver(ems.replace("E9001", "E9002"))
        // A later offer is shown again, so a reject does not block what follows.
        assertEquals("E9002", dialog().findViewById<TextView>(R.id.txt_tripid).text)
    }

    @Test
    fun bidsAreAnsweredTimedOutAndClosed() {
        home()
        // The bid's pickup and drop come from one "/"-split field, and the dialog shows the parts
        // checked below. The 30 is the number of seconds before the bid times out.
        val bid = "\$SUNSERVERMSG|7|1|New booking|B501|MG Road/Drop :Airport/T1|Accept,NA,NA,Reject|30|32 km|Rs 850|x|\$^C501"
        deliver(bid)
        val first = dialog()
        assertEquals("MG Road", first.findViewById<TextView>(R.id.bid_pickup).text)
        assertEquals("Airport", first.findViewById<TextView>(R.id.bid_drop).text)
        first.findViewById<View>(R.id.btn_accept).performClick()
        // The answer packet carries the bid id with 1 for accept, and a bid ack follows.
        waitFor("the bid answer") { table("packets").let { it.contains("|B501|1|") && it.contains("\$SUNBIDACK|1|7|B501|") } }
        // unanswered, the bid times out after its 30 seconds
        deliver(bid.replace("B501", "B502"))
        dialog()
        // Idling 30 s passes the bid's limit while the dialog is unanswered, so the answer goes
        // out with T.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("the timeout answer") { table("packets").contains("|B502|T|") }
        // A close message for the bid is acknowledged with its own ack packet.
        deliver("\$SUNBIDCLOSE|7|B502|\$")
        waitFor("the close ack") { table("packets").contains("\$SUNBIDCLOSEACK|7|B502|") }
        // After the bids, the stored device status reads "1".
        assertEquals("1", SharedPreference(app).getString("DEVICESTATUS", ""))
    }
}
