/*
 * Launches the splash screen as the launcher would, once signed out and once signed in, and checks
 * which screen it forwards to. The signed-in start must reach Home and also keep the driver name
 * from the start-up reply in the saved driver details.
 */
package com.ralvimex.drive.activity

import android.content.Intent
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun signedOutStartReachesSignIn() {
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(RydeLoginActivity::class.java)
    }

    @Test
    fun signedInStartReachesHome() {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
        // the start-up reply's driver details were kept
        assertEquals("Ravi Kumar", SharedPreference(app).getDriverDetails("DriverName"))
    }
}
