package com.ralvimex.drive.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.TestMap
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StreetJobTest : AppTest() {

    @Test
    fun streetJobTakesTheCustomerAndEndsAtTheDrop() {
        val job = streetJob()
        val submit = job.findViewById<Button>(R.id.btn_submit)
        assertEquals("Koramangala", job.findViewById<android.widget.TextView>(R.id.txt_pickuploc).text.toString())
        job.findViewById<View>(R.id.txt_edit).performClick()
        job.findViewById<EditText>(R.id.edt_mobileno).setText("9811122233")
        submit.performClick()
        waitFor("the customer stored") { ShadowToast.getTextOfLatestToast() == "Customer details updated" }
        assertEquals("9811122233", row("ST9001").getString("CustomerNo"))
        submit.performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.edt_extras1).setText("20") }.findViewById<View>(R.id.btn_submit).performClick()
        follow(TripReceipt::class.java)
        // from the pickup to where the driver is now
        assertEquals(listOf("ended", "5.18"), listOf("status", "TotalKm").map { row("ST9001").getString(it) })
        assertEquals(row("ST9001").getString("TripFare"), SharedPreference(app).getTaxiTripDetails("TAXITOTALFARE", ""))
    }

    @Test
    fun meterEndsTheJobAndTheServerClosesIt() {
        var job = streetJob()
        // the meter's end: field 4 the job, 6 the time, 11 the fare, 14/15 the drop (degrees and minutes), 20 the odometer
        job.OnMessageReceived("\$SUNMETERTRIPEND|7|M1|U1|ST9001|5|010126093000|7|8|9|10|180|12|13|1258.2960|07735.6760|16|17|18|19|1531.0|^88")
        follow(TripReceipt::class.java)
        waitFor("the meter's ack") { table("packets").any { it.getString("packet").startsWith("\$\$SUNMETERTRIPENDACK|7|M1|U1|ST9001|") } }
        assertEquals("ended", row("ST9001").getString("status"))
        job = streetJob()
        job.OnMessageReceived("\$SUNRACCLOSETRIP|ST9001|Trip Closed|Closed by the control room|^89")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        follow(HomeActivity::class.java)
        assertFalse(SharedPreference(app).getBoolean("TRIPAVAILABLE", true))
    }

    @Test
    fun driverSetsHisAddressOnTheMap() {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java).get().findViewById<View>(R.id.txt_driverprofile).performClick()
        val profile = follow(DriverProfile::class.java).get()
        assertEquals("12 MG Road, Bengaluru", profile.findViewById<android.widget.TextView>(R.id.txt_driveraddress).text.toString())
        profile.findViewById<View>(R.id.txt_changeaddress).performClick()
        val screen = follow(SetDriverLocation::class.java).get()
        val map = TestMap.create()
        screen.onMapReady(map)
        // the driver pans the map; when it settles, the point under its centre is looked up
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
            com.google.android.gms.maps.model.CameraPosition.fromLatLngZoom(com.google.android.gms.maps.model.LatLng(12.9716, 77.5946), 18f)))
        screen.onCameraIdle()
        val address = screen.findViewById<EditText>(R.id.address)
        waitFor("the address") { address.text.toString() == "Cubbon Park, Bengaluru" }
        screen.findViewById<View>(R.id.btn_changelocation).performClick()
        val back = follow(DriverProfile::class.java).get()
        assertEquals("Cubbon Park, Bengaluru", back.findViewById<android.widget.TextView>(R.id.txt_driveraddress).text.toString())
        assertEquals("Cubbon Park, Bengaluru", table("drivers")[0].getString("DriverAddress"))
    }

    /** A street job under way (nothing in the app writes its start: this is the state it leaves); the app restarts on it. */
    private fun streetJob(): StreetJob {
        signedIn()
        SharedPreference(app).apply {
            putBoolean("TRIPAVAILABLE", true)
            putString("LASTACTIVITY", StreetJob::class.java.name)
            putInt("JOBTYPEVAL", 4)
            mapOf("TAXIJOBNO" to "ST9001", "TAXIPICKUPLAT" to "12.9352", "TAXIPICKUPLON" to "77.6245", "TAXIPICKUPLOCATION" to "Koramangala",
                "TAXIPICKUPTIME" to "2026-01-01 09:00:00", "TAXIPICKUPODOMETER" to "1520.5").forEach { (k, v) -> setTaxiTripDetails(k, v) }
        }
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        return follow(StreetJob::class.java).get().also { it.onMapReady(TestMap.create()) }
    }

    private fun row(job: String) = table("street_jobs").first { it.getString("JobNo") == job }
}
