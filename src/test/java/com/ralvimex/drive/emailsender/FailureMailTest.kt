/*
 * Drives the trip OTP screen with a customer OTP that does not match the stored one, then checks
 * the mail the server records. The test checks the sender, the recipient list, a subject carrying
 * the booking number, and a body that holds the entered digits but never the expected ones.
 */
package com.ralvimex.drive.emailsender

import android.content.Intent
import android.widget.EditText
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.odometer.TripOtpActivity
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FailureMailTest : AppTest() {
    /** A wrong customer OTP at pickup is mailed to the support recipients through the SMTP server. */
    @Test
    fun aWrongCustomerOtpIsMailedToSupport() {
        signedIn()
        // The expected OTP 4321 and booking R7001 are stored before the screen is built, so the
        // screen reads them when created and the entered 1234 cannot match.
        SharedPreference(app).apply { putString("RACCRNVAL", "4321"); putString("MMTREQUESTNO", "R7001") }
        // The screen is only built once remote config has a value for email_id, so the click below
        // runs with that value fetched.
        waitFor("remote config") { FirebaseRemoteConfig.getInstance().getString("email_id").isNotEmpty() }
        val otp = Robolectric.buildActivity(TripOtpActivity::class.java, Intent(app, TripOtpActivity::class.java)).setup().get()
        // The four boxes are filled in the order otp3, otp4, otp51, otp61, which spells 1234.
        for ((field, digit) in listOf(R.id.otp3 to "1", R.id.otp4 to "2", R.id.otp51 to "3", R.id.otp61 to "4")) {
            otp.findViewById<EditText>(field).setText(digit)
        }
        otp.findViewById<android.view.View>(R.id.tv_validateotp).performClick()
        waitFor("the mail") { serverTable("mails").length() > 0 }
        val mail = serverTable("mails").getJSONObject(0)
        assertEquals("driver.alerts.standin@gmail.com", mail.getString("from"))
        assertEquals("fleet-support@example.com,ops@example.com", mail.getString("to"))
        val data = mail.getString("data")
        assertTrue(data, data.contains("Subject: OTP Entered Incorrectly For Booking no R7001"))
        assertTrue(data, data.contains("The Incorrect OTP is 1234"))
        // The expected code must not leak into the mail text.
        assertFalse(data, data.contains("4321"))
    }
}
