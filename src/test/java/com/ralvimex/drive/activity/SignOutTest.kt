package com.ralvimex.drive.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.AppTest
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignOutTest : AppTest() {
    private fun home(): HomeActivity {
        signedIn()
        launch()
        return follow(HomeActivity::class.java).get()
    }

    /** Signed out: the sign-in screen replaces the whole task, the shift is closed at the server. */
    private fun assertSignedOut() {
        val login = nextStarted()
        assertEquals(RydeLoginActivity::class.java.name, login.component?.className)
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(newTask, login.flags and newTask)
        assertFalse(SharedPreference(app).getBoolean("LOGINSTATUS", false))
        val shift = serverTable("shifts").getJSONObject(0)
        assertEquals("5001", shift.getString("ShiftId"))
        assertFalse(shift.getBoolean("open"))
    }

    @Test
    fun theServersLogoutMessageSignsOut() {
        val home = home()
        home.findViewById<View>(R.id.switch_button).performClick()
        // server messages wait for Home's training check (the gate) to answer
        waitFor("the training check") { home.isVideoCompleted }
        // as the packet channel hands over a message the server queued for the shift
        GPRSService.onServerMessage("\$SUNLOGOUT|5001|KA01AB1234|9876543210|Shift closed by the control room|\$")
        assertSignedOut()
    }

    @Test
    fun aRefusedLogoutKeepsTheDriversDetails() {
        val home = home()
        home.findViewById<View>(R.id.switch_button).performClick()
        waitFor("the training check") { home.isVideoCompleted }
        // the shift is already closed at the server, which refuses the app's logout
        StandInServer.control("POST", "row/shifts?key=ShiftId", """{"ShiftId": "5001", "mobile": "9876543210", "open": false}""")
        GPRSService.onServerMessage("\$SUNLOGOUT|5001|KA01AB1234|9876543210|Shift closed by the control room|\$")
        waitFor("the logout request") { StandInServer.control("GET", "requests?path=AppLogout", null).contains("AppLogoutCMD") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(SharedPreference(app).getBoolean("LOGINSTATUS", false))
        assertEquals("9876543210", SharedPreference(app).getDriverDetails("DRIVERMOBILE"))
    }

    @Test
    fun homesLogoutSignsOut() {
        signedIn()
        // without a login session the scoreboard asks the driver to sign in again
        SharedPreference(app).putString(app.getString(R.string.session_id), "")
        launch()
        val home = follow(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.action_scoreboard).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertSignedOut()
        assertTrue(home.isFinishing)
    }
}
