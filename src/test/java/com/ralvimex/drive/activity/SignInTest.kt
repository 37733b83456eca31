/*
 * Signs a driver in through each route the sign-in screen offers, against StandInServer: OTP,
 * missed call and a wallet step, plus the refusals along the way. Each test launches signed out
 * and waits for remote config. It then fills in the number and vehicle, follows the screens, and
 * checks the preferences and the server's tables and request log. The OTP a test types is read
 * back from the server rather than fixed in the test.
 */
package com.ralvimex.drive.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.belnonor.BelnonorFeatureEnableWorker
import com.ralvimex.drive.utilities.SharedPreference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    /**
     * A getter, so every read opens a fresh SharedPreference on the app and sees what the app
     * wrote last.
     */
    private val prefs get() = SharedPreference(app)

    /** The sign-in screen, reached from the launcher signed out, once remote config is in. */
    private fun signInScreen(mobile: String = "9876543210", vehicle: String = "KA01AB1234"): RydeLoginActivity {
        launch()
        // The wait ends once remote config reports the verify-by-call flag as true, which the
        // missed-call tests rely on.
        waitFor("remote config") { FirebaseRemoteConfig.getInstance().getBoolean("show_verify_by_call") }
        return follow(RydeLoginActivity::class.java).get().apply {
            findViewById<EditText>(R.id.edt_mobileno).setText(mobile)
            findViewById<EditText>(R.id.edt_vehicleno).setText(vehicle)
        }
    }

    /** The OTP screen the sign-in screen opens once the OTP is sent. */
    private fun otpScreen(login: RydeLoginActivity): RydeOTPVerificationActivity {
        // Generating the OTP is what opens the OTP screen; a refused number would leave follow
        // with nothing to find.
        login.findViewById<View>(R.id.tv_generate_otp).performClick()
        return follow(RydeOTPVerificationActivity::class.java).get()
    }

    private fun RydeOTPVerificationActivity.type(otp: String) =
        listOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4).forEachIndexed { i, id -> findViewById<EditText>(id).setText(otp.substring(i, i + 1)) }

    /**
     * Reads the OTP the server issued for that number.
     */
    private fun sentOtp(mobile: String) = StandInServer.control("GET", "otp?mobile=$mobile", null)

    @Test
    fun anOtpSignInOpensAShiftAndReachesHome() {
        val otpScreen = otpScreen(signInScreen())
        otpScreen.type(sentOtp("9876543210"))
        // No click follows the typing, so filling the boxes alone submits the code.
        assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
        assertTrue(prefs.getBoolean("LOGINSTATUS", false))
        val shifts = serverTable("shifts")
        // single fails unless exactly one open shift exists for this mobile, so a duplicate open
        // shift fails the test.
        val opened = (0 until shifts.length()).map { shifts.getJSONObject(it) }.single { it.getBoolean("open") && it.getString("mobile") == "9876543210" }
        assertEquals(opened.getString("ShiftId"), prefs.getString("SHIFTID", ""))
        assertEquals("1001", prefs.getString("DRIVERID", ""))
        // the session the login service opened authorises the driver backend's calls
        val session = serverTable("sessions").let { it.getJSONObject(it.length() - 1) }.getString("session")
        assertTrue(StandInServer.control("GET", "requests?path=DriverLoginV2", null).contains("\"authorization\":\"$session\""))
    }

    @Test
    fun theSignInScreenRefusesAShortOrUnknownNumberAndStopsWaitingOffline() {
        // Nine digits are refused on the device with a toast.
        val login = signInScreen(mobile = "987654321")
        login.findViewById<View>(R.id.tv_generate_otp).performClick()
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast())

        // A well-formed but unknown number is refused by the server.
        login.findViewById<EditText>(R.id.edt_mobileno).setText("9999999999")
        login.findViewById<View>(R.id.tv_generate_otp).performClick()
        waitFor("the refusal") { ShadowToast.showedToast("Mobile number is not registered") }

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, the waiting dialog must be gone and no screen opened.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login.findViewById<View>(R.id.tv_generate_otp).performClick()
        waitFor("the offline message") { ShadowToast.showedToast("Please check the internet connection") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theOtpScreenRefusesAWrongOtpResendsAfterTheCountdownAndGoesBack() {
        val otpScreen = otpScreen(signInScreen())
        val sent = sentOtp("9876543210")
        // Picks a code sure to differ from the one sent.
        otpScreen.type(if (sent == "0000") "1111" else "0000")
        waitFor("the refusal") { ShadowToast.showedToast("Invalid OTP") }
        assertNull(shadowOf(app).nextStartedActivity)

        val resend = otpScreen.findViewById<TextView>(R.id.tv_resend_otp)
        // This tap falls inside the countdown and sends nothing. After 120 s the label reads
        // RESEND OTP, and one more tap brings the OTP requests to two: the first send and this
        // one.
        resend.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals("RESEND OTP", resend.text.toString())
        resend.performClick()
        waitFor("a second OTP") { requests("/api/v2/otp") == 2 }

        // Changing the number finishes the OTP screen.
        otpScreen.findViewById<View>(R.id.tv_change_num).performClick()
        assertTrue(otpScreen.isFinishing)
    }

    @Test
    fun theTestAccountsOtpIsCheckedByTheServerToo() {
        // A test account row is added to the drivers table, keyed by mobile.
        StandInServer.control("POST", "row/drivers?key=mobile", """{"mobile": "5234567873", "vehicleno": "HR0DUM072", "vendorname": "City Cabs", "servicetype": "RYD", "VendorId": 3001}""")
        val otpScreen = otpScreen(signInScreen("5234567873", "HR0DUM072"))
        // Its OTP is set on the server after the send, and a different code is typed, which is
        // refused.
        StandInServer.control("POST", "row/otps?key=mobile", """{"mobile": "5234567873", "otp": "2468"}""")
        otpScreen.type("1111")
        waitFor("the refusal") { ShadowToast.showedToast("Invalid OTP") }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Counts the logged requests on that path by parsing the log as a JSON array.
     */
    private fun requests(path: String) = org.json.JSONArray(StandInServer.control("GET", "requests?path=$path", null)).length()

    /**
     * Sends the phone-state broadcast for a ringing incoming call from the given number.
     */
    private fun call(from: String) = app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from))

    @Test
    fun aMissedCallSignInReachesHome() {
        // A network country of in is set before the screen opens.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
        val login = signInScreen()
        login.findViewById<View>(R.id.tv_verify_belnonor).performClick()
        waitFor("the verification to start") { login.findViewById<View>(R.id.progress_layout).visibility == View.VISIBLE }
        // The server gives the number the verification call comes from, and a ring from it
        // completes the sign-in.
        call(StandInServer.control("GET", "flashcall?phone=%2B919876543210", null))
        assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
        assertTrue(prefs.getBoolean("login_via_belnonor", false))
        assertEquals("1001", prefs.getString("DRIVERID", ""))
    }

    @Test
    fun aThrottledMissedCallHidesTheOptionAndEnqueuesItsReturn() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
        val login = signInScreen()
        val option = login.findViewById<View>(R.id.tv_verify_belnonor)
        val progress = login.findViewById<View>(R.id.progress_layout)
        assertEquals(View.VISIBLE, option.visibility)
        // Three attempts, each left to time out by idling 31 s, hide the progress each time.
        repeat(3) {
            option.performClick()
            waitFor("verification ${it + 1} to start") { progress.visibility == View.VISIBLE }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            assertEquals(View.GONE, progress.visibility)
        }
        // The fourth tap is throttled: the option hides, the preference turns off and a worker is
        // enqueued.
        option.performClick()
        waitFor("the option to hide") { option.visibility == View.GONE }
        assertFalse(prefs.getBoolean("show_verify_by_call", true))
        val work = WorkManager.getInstance(app).getWorkInfosByTag(BelnonorFeatureEnableWorker::class.java.name).get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        // when its ten minutes are up, the worker shows the option again
        runScheduledWork()
        waitFor("the option to return") { prefs.getBoolean("show_verify_by_call", false) }
    }

    @Test
    fun aWalletDriverSignsInThroughTheWallet() {
        val otpScreen = otpScreen(signInScreen("9876543211", "KA01AB5678"))
        otpScreen.type(sentOtp("9876543211"))
        // This driver's OTP leads to the wallet screen rather than Home.
        val wallet = follow(MobikwikLogin::class.java).get()
        // The wallet OTP may come after the screen opens, so the server is polled until it has
        // one.
        waitFor("the wallet OTP") { StandInServer.control("GET", "wallet_otp?cell=9876543211", null).isNotEmpty() }
        wallet.findViewById<EditText>(R.id.edttext_otp).setText(StandInServer.control("GET", "wallet_otp?cell=9876543211", null))
        wallet.findViewById<View>(R.id.rl_verifybutton).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
        // The wallet balance is stored as 0.
        assertEquals("0", prefs.getDriverDetails("MOBIKWIKBALANCE"))
        assertTrue(prefs.getBoolean("LOGINSTATUS", false))
    }

    @Test
    fun callSupportDialsTheSupportNumber() {
        signInScreen().findViewById<View>(R.id.tv_call_support).performClick()
        val dial = nextStarted()
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+911800000000", dial.dataString)
    }
}
