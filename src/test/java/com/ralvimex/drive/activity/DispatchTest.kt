package com.ralvimex.drive.activity

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job offers and other server messages reach Home through the packet channel (polling). */
@RunWith(RobolectricTestRunner::class)
class DispatchTest : AppTest() {
    private val ems = "\$SUNEMSTRIPDETAILS|1|E9001|P/Whitefield Tech Park|09:00/08:15|" +
        "E101~Priya Nair~12 Residency Road~ITPL~12.9700~77.6000~F~1~0~08:15~9000000011~E101~tok1|true|false|\$^C9001"

    /** Signed in, Home in front and on duty, with the tracking services running as the host runs them. */
    private fun home(): ActivityController<HomeActivity> {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val home = follow(HomeActivity::class.java)
        home.get().findViewById<View>(R.id.switch_button).performClick()
        // Splash started TrackingService, which starts GPRSService and FusedLocationService
        val tracking = shadowOf(app).nextStartedService
        assertEquals(com.ralvimex.drive.services.TrackingService::class.java.name, tracking.component?.className)
        Robolectric.buildService(com.ralvimex.drive.services.TrackingService::class.java, tracking).create().startCommand(0, 1)
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(it.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(cls, it).create().startCommand(0, 1)
        }
        return home
    }

    /** Queues a server message for shift 5001 and lets the next polling packet collect it. */
    private fun deliver(message: String) {
        StandInServer.control("POST", "queue?shift=5001", message)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("the message to be collected") { !table("server_messages").contains("\"delivered\":false") }
    }

    private fun table(name: String) = StandInServer.control("GET", "table/$name", null)

    private fun dialog(): Dialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun emsOfferReachesHomeAndAcceptOpensTheTrip() {
        val home = home()
        deliver(ems)
        val offer = dialog()
        assertEquals("E9001", offer.findViewById<TextView>(R.id.txt_tripid).text)
        assertEquals("08:15", offer.findViewById<TextView>(R.id.txt_jobstarttime).text)
        // the command id and the trip are acknowledged as packets
        waitFor("the acks") { table("packets").contains("\$SUNEMSTRIPACK|E9001|5001|") && table("server_messages").contains("\"acked\":true") }
        offer.findViewById<View>(R.id.btn_emsAccept).performClick()
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
        assertTrue(home.get().isFinishing)
    }

    @Test
    fun rejectedEmsOfferIsDeclinedAtTheServer() {
        home()
        deliver(ems)
        dialog().findViewById<View>(R.id.btn_emsReject).performClick()
        waitFor("the reject reply") { ShadowToast.getTextOfLatestToast() == "Trip E9001 rejected" }
        assertTrue(table("server_messages").contains("\"rejected\":true"))
        // the next offer is shown again
        deliver(ems.replace("E9001", "E9002"))
        assertEquals("E9002", dialog().findViewById<TextView>(R.id.txt_tripid).text)
    }

    @Test
    fun bidsAreAnsweredTimedOutAndClosed() {
        home()
        val bid = "\$SUNSERVERMSG|7|1|New booking|B501|MG Road/Drop :Airport/T1|Accept,NA,NA,Reject|30|32 km|Rs 850|x|\$^C501"
        deliver(bid)
        val first = dialog()
        assertEquals("MG Road", first.findViewById<TextView>(R.id.bid_pickup).text)
        assertEquals("Airport", first.findViewById<TextView>(R.id.bid_drop).text)
        first.findViewById<View>(R.id.btn_accept).performClick()
        waitFor("the bid answer") { table("packets").let { it.contains("|B501|1|") && it.contains("\$SUNBIDACK|1|7|B501|") } }
        // unanswered, the bid times out after its 30 seconds
        deliver(bid.replace("B501", "B502"))
        dialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("the timeout answer") { table("packets").contains("|B502|T|") }
        deliver("\$SUNBIDCLOSE|7|B502|\$")
        waitFor("the close ack") { table("packets").contains("\$SUNBIDCLOSEACK|7|B502|") }
        assertEquals("1", SharedPreference(app).getString("DEVICESTATUS", ""))
    }
}
