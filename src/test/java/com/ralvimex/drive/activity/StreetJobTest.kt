/*
 * Drives street jobs, trips begun by packets from the taxi meter, through Home, StreetJob and
 * TripReceipt. PlayMaps runs as a shadow and the maps internal package is instrumented, so map
 * code can run under Robolectric. streetJob() puts Home on duty, runs its started services and
 * delivers a meter start packet. Each test then ends the job in a different way (by the driver,
 * the meter or the server) and checks the street_jobs and packets rows the server keeps, read
 * through rows and row. The last test follows the driver's address from the profile through the
 * map screen and its autocomplete result.
 */
package com.ralvimex.drive.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.HomeTest
import com.ralvimex.drive.PlayMaps
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayMaps::class], instrumentedPackages = ["com.google.android.gms.maps.internal"])
class StreetJobTest : HomeTest() {

    @Test
    fun streetJobTakesTheCustomerAndEndsAtTheDrop() {
        val job = streetJob()
        val submit = job.findViewById<Button>(R.id.btn_submit)
        // The job screen shows a pickup time taken from the start packet's time field.
        waitFor("the meter's pickup") { job.findViewById<android.widget.TextView>(R.id.txt_pickuptime).text.toString() == "2026-12-17 09:00:00" }
        // The app answers the meter with an ack packet that echoes the unit, vehicle, job, time
        // and odometer from the start packet.
        waitFor("the meter's ack") { rows("packets").any { it.getString("packet").startsWith("\$\$SUNMETERTRIPSTARTACK|M1|U1|KA01AB1234|ST9001|171226090000|1520.5|") } }
        // The edit link must be visible before the customer's mobile number can be typed.
        job.findViewById<View>(R.id.txt_edit).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        job.findViewById<EditText>(R.id.edt_mobileno).setText("9811122233")
        // The first submit with a mobile entered stores the customer on the job's server row.
        submit.performClick()
        waitFor("the customer stored") { ShadowToast.showedToast("Customer details updated") }
        assertEquals("9811122233", row("ST9001").getString("CustomerNo"))
        // Submitting again opens the extras dialog. An extra of 20 is entered and submitted, which
        // ends the job and opens the receipt.
        submit.performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.edt_extras1).setText("20") }.findViewById<View>(R.id.btn_submit).performClick()
        follow(TripReceipt::class.java)
        // from the pickup to where the driver is now
        assertEquals(listOf("ended", "5.18"), listOf("status", "TotalKm").map { row("ST9001").getString(it) })
        // The total fare the receipt saves locally must equal the fare the server recorded for the
        // job.
        assertEquals(row("ST9001").getString("TripFare"), SharedPreference(app).getTaxiTripDetails("TAXITOTALFARE", ""))
    }

    @Test
    fun meterEndsTheJob() {
        // Here the meter, not the driver, ends the job. The app acks with the job id and moves to
        // the receipt.
        streetJob()
        // the meter's end: field 4 the job, 6 the time, 11 the fare, 14/15 the drop (degrees and minutes), 20 the odometer
        deliver("\$SUNMETERTRIPEND|7|M1|U1|ST9001|5|171226093000|7|8|9|10|180|12|13|1258.2960|07735.6760|16|17|18|19|1531.0|^88")
        val receipt = follow(TripReceipt::class.java).get()
        waitFor("the meter's ack") { rows("packets").any { it.getString("packet").startsWith("\$\$SUNMETERTRIPENDACK|7|M1|U1|ST9001|") } }
        assertEquals("ended", row("ST9001").getString("status"))
        // finished from the receipt, paid in cash: the server records the mode and Home follows
        receipt.findViewById<View>(R.id.btn_finish).performClick()
        // Cash is chosen in the payment dialog before submitting.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.LL_paymentcash).performClick() }.findViewById<View>(R.id.btn_submit).performClick()
        follow(HomeActivity::class.java)
        assertEquals("Cash", row("ST9001").getString("PaymentMode"))
    }

    @Test
    fun serverClosesTheJob() {
        streetJob()
        // A server close for this job shows its message in an alert, which must be accepted before
        // Home returns.
        deliver("\$SUNRACCLOSETRIP|ST9001|Trip Closed|Closed by the control room|^89")
        // getLatestAlertDialog can be null until the close arrives, hence the null-safe check.
        waitFor("the close") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == "Closed by the control room" } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val home = follow(HomeActivity::class.java).get()
        // The default of true makes the check fail if the flag is missing instead of cleared.
        assertFalse(SharedPreference(app).getBoolean("TRIPAVAILABLE", true))
        // back on Home still on duty, as its switch and label show; one tap takes the driver off duty
        val duty = home.findViewById<Switch>(R.id.switch_button)
        assertTrue(duty.isChecked)
        assertEquals("ON DUTY", home.findViewById<TextView>(R.id.text_dutytype).text)
        // The duty switch and its label change together on a single tap.
        duty.performClick()
        assertEquals("OFF DUTY", home.findViewById<TextView>(R.id.text_dutytype).text)
    }

    @Test
    fun driverSetsHisAddressOnTheMap() {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The profile opens from Home's driver-profile entry and shows the address the server
        // holds for the driver.
        follow(HomeActivity::class.java).get().findViewById<View>(R.id.txt_driverprofile).performClick()
        val profile = follow(DriverProfile::class.java).get()
        assertEquals("12 MG Road, Bengaluru", profile.findViewById<android.widget.TextView>(R.id.txt_driveraddress).text.toString())
        profile.findViewById<View>(R.id.txt_changeaddress).performClick()
        val screen = follow(SetDriverLocation::class.java).get()
        val address = screen.findViewById<EditText>(R.id.address)
        // the map opens where the driver is, and the point under its centre is looked up
        waitFor("the address here") { address.text.toString() == "Cubbon Park, Bengaluru" }
        // a place picked in Play services' autocomplete; the map moves there and looks it up
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE")
            .setPackage("com.google.android.gms"), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.gms"; name = "Autocomplete" } })
        address.performClick()
        // The result carries the chosen place's coordinates. The field then shows the address
        // looked up for the new map centre, not the name in the result.
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK,
            Intent().putExtra("latitude", 12.9756).putExtra("longitude", 77.6050).putExtra("address", "MG Road Metro"))
        waitFor("the address there") { address.text.toString() == "MG Road, Bengaluru" }
        screen.findViewById<View>(R.id.btn_changelocation).performClick()
        val back = follow(DriverProfile::class.java).get()
        assertEquals("MG Road, Bengaluru", back.findViewById<android.widget.TextView>(R.id.txt_driveraddress).text.toString())
        // Saving stores the address and the coordinates as "lat,lon". 77.6050 appears as 77.605
        // because a Double is printed without trailing zeros.
        assertEquals(listOf("MG Road, Bengaluru", "12.9756,77.605"), listOf("DriverAddress", "AddressLatLon").map { rows("drivers").first { d -> d.getString("mobile") == "9876543210" }.getString(it) })
    }

    /** Home on duty, no trip running: the meter's start, queued for the shift, reaches it through the packet channel and opens the job. */
    private fun streetJob(): StreetJob {
        // Home must finish its training check and have its started services running before the
        // start packet is delivered.
        val home = home().get()
        waitFor("the training check") { home.isVideoCompleted }
        runStartedServices()
        // field 4 the job, 5 the time, 7/8 the pickup (degrees and minutes), 13 the odometer
        deliver("\$SUNMETERTRIPSTART|M1|U1|KA01AB1234|ST9001|171226090000|A|1256.1120|07737.4700|0|0|0|0|1520.5|^M9001")
        return follow(StreetJob::class.java).get()
    }

    /**
     * Turns a server table's JSONArray into a list of its objects in array order; an empty table
     * gives an empty list.
     */
    private fun rows(name: String) = serverTable(name).let { a -> (0 until a.length()).map(a::getJSONObject) }

    /**
     * first() throws when no row has that JobNo, which fails the test.
     */
    private fun row(job: String) = rows("street_jobs").first { it.getString("JobNo") == job }
}
