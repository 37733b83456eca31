/*
 * Walks from the splash screen through login to the OTP screen and types a wrong OTP. It then
 * checks the analytics events the server recorded: the generate-OTP event carries the typed mobile
 * number, and the sign-in error event carries the wrong code.
 */
package com.ralvimex.drive.firebase

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.RydeLoginActivity
import com.ralvimex.drive.activity.RydeOTPVerificationActivity
import com.ralvimex.drive.activity.SplashScreen
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : AppTest() {
    /**
     * Reads every recorded analytics event from the server table and returns the first one with
     * the given name, or null while none has arrived.
     */
    private fun event(name: String) = JSONArray(StandInServer.control("GET", "table/analytics_events", null))
        .let { all -> (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.getString("name") == name } }

    @Test
    fun signInEventsAndAWrongOtpReachAnalytics() {
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val login = follow(RydeLoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.edt_mobileno).setText("9876543210")
        login.findViewById<EditText>(R.id.edt_vehicleno).setText("KA01AB1234")
        login.findViewById<View>(R.id.tv_generate_otp).performClick()
        val otpScreen = follow(RydeOTPVerificationActivity::class.java).get()
        // The wrong code is chosen against the OTP the server issued for this number: 1111 if it
        // issued 0000, otherwise 0000, so the entry can never match by chance.
        val wrong = if (StandInServer.control("GET", "otp?mobile=9876543210", null) == "0000") "1111" else "0000"
        listOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4).forEachIndexed { i, id ->
            otpScreen.findViewById<EditText>(id).setText(wrong.substring(i, i + 1))
        }
        // Both events are read only after the error event exists, since the last digit is what
        // triggers the check.
        waitFor("the sign-in error event") { event("SigninError_rYdecaptain") != null }
        assertEquals("9876543210", event("Generateotp_rYdcaptain")!!.getJSONObject("params").getString("Driver_number"))
        assertEquals(wrong, event("SigninError_rYdecaptain")!!.getJSONObject("params").getString("OTP_entered"))
    }
}
