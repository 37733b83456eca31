package com.ralvimex.drive

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.lorralin.rydecaptain.standin.StandInServer
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the host does for every app test: the stand-in backends running and reset, the app's
 * permissions granted, GPS on with a fix, and the main looper driven while the app waits for
 * replies. Subclasses start screens the way the app or the launcher starts them.
 */
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun hostSetUp() {
        StandInServer.control("GET", "reset", null)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = 12.9716; longitude = 77.5946; accuracy = 5f; time = System.currentTimeMillis()
            })
        }
    }

    /** The state a finished sign-in leaves: signed in, on the seed's open shift 5001 (its shift row kept). */
    protected fun signedIn() {
        val prefs = com.ralvimex.drive.utilities.SharedPreference(app)
        prefs.putBoolean("LOGINSTATUS", true)
        prefs.putString("SHIFTID", "5001")
        com.ralvimex.drive.helper.DatabaseHelper(app).insertShiftDetails(
            com.ralvimex.drive.model.ShiftDetails().apply { setInitialValues("5001", "1520.5", "2026-01-01 08:00:00") })
    }

    /** The stand-in's rows of a table. */
    protected fun table(name: String): List<org.json.JSONObject> =
        org.json.JSONArray(StandInServer.control("GET", "table/$name", null)).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity the app asked to start, waiting for it. */
    protected fun nextStarted(timeoutMs: Long = 20_000): Intent {
        var intent: Intent? = null
        waitFor("an activity to start", timeoutMs) {
            intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** Starts the activity an intent names, as Android would. */
    protected fun <T : Activity> start(intent: Intent): ActivityController<T> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Follows the app from one screen to the next it starts, asserting which one. */
    protected fun <T : Activity> follow(expected: Class<T>, timeoutMs: Long = 20_000): ActivityController<T> {
        val intent = nextStarted(timeoutMs)
        org.junit.Assert.assertEquals(expected.name, intent.component?.className)
        return start(intent)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackends() {
            StandInServer.ensureStarted()
        }
    }
}
