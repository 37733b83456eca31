/*
 * Exercises the splash screen's start-up work against the StandInServer: permission prompts,
 * waiting for a network, resuming or clearing a saved trip, Firebase sign-in and the forced-update
 * prompt. Each test seeds server rows with StandInServer.control POSTs or sets preferences first,
 * then launches the splash. Where Robolectric does not act on its own, the test drives the app by
 * hand: it answers permission requests, sends the connectivity broadcast and advances main-looper
 * time. It then follows the activity the splash starts, or reads server tables and
 * SharedPreference, to check the outcome.
 */
package com.ralvimex.drive.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.utilities.SharedPreference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartUpTest : AppTest() {
    /**
     * A new SharedPreference wrapper is built on each read, so every access sees what the app has
     * written since.
     */
    private val prefs get() = SharedPreference(app)

    @Test
    fun permissionsAreAskedInTurnAndADenialShowsGrant() {
        // Every permission the manifest requests is denied up front, so the splash has to ask for
        // each one.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        shadowOf(app).denyPermissions(*requested)
        val splash = launch().get()
        val asked = mutableListOf<String>()
        // Answers each request the splash makes. Every answer except the camera grants, and the
        // loop ends at the first denial, so the camera must be the last permission asked.
        do {
            val request = shadowOf(splash).lastRequestedPermission
            // single() fails the test if a request ever asks for more than one permission at once.
            val permission = request.requestedPermissions.single()
            asked += permission
            val granted = permission != Manifest.permission.CAMERA
            // The permission is also granted in the shadow, so it reads as granted afterwards and
            // not only in the reported result.
            if (granted) shadowOf(app).grantPermissions(permission)
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        } while (granted)
        // The exact order the splash must ask in; a reordered or skipped permission fails here.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA), asked)
        // The denial is reported on a snackbar whose text names the camera. Its action opens the
        // app's details page in Settings.
        waitFor("the GRANT message") { splash.findViewById<TextView>(R.id.snackbar_text)?.isShown == true }
        assertTrue(splash.findViewById<TextView>(R.id.snackbar_text).text.contains("camera"))
        splash.findViewById<TextView>(R.id.snackbar_action).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().action)
    }

    @Test
    fun anOfflineStartGoesOnWhenTheNetworkReturns() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // With no active network the start looks offline; the original network info is kept so it
        // can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = launch().get()
        waitFor("the offline message") { splash.findViewById<TextView>(R.id.snackbar_text)?.isShown == true }
        assertEquals(app.getString(R.string.error_internet), splash.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // While offline, the splash starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The broadcast tells the waiting splash that the network is back. With no one signed in,
        // it then goes on to sign-in.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        follow(RydeLoginActivity::class.java)
    }

    @Test
    fun theTripStatusCheckResumesARunningTripAndClearsAClosedOne() {
        signedIn()
        // A saved running trip: the TRIPAVAILABLE flag, the trip's Firebase id and the last screen
        // the driver was on.
        prefs.putBoolean("TRIPAVAILABLE", true)
        prefs.putString("firebase_trip_id", "FT7001")
        prefs.putString("LASTACTIVITY", DriveTripStart::class.java.name)
        // One row template whose %s is the state. It is posted with key=Firebase_trip_id, first as
        // started and then as closed, so both posts target the same trip.
        val trip = """{"Firebase_trip_id": "FT7001", "ShiftId": "5001", "state": "%s"}"""
        StandInServer.control("POST", "row/trips?key=Firebase_trip_id", trip.format("started"))
        launch()
        // A started trip resumes straight into the saved last activity and keeps its trip id.
        assertEquals(DriveTripStart::class.java.name, nextStarted().component?.className)
        assertEquals("FT7001", prefs.getString("firebase_trip_id", ""))

        StandInServer.control("POST", "row/trips?key=Firebase_trip_id", trip.format("closed"))
        launch()
        // Clearing a closed trip happens later, so the test waits for the id to become empty
        // instead of asserting at once.
        waitFor("the closed trip to be cleared") { prefs.getString("firebase_trip_id", "").isEmpty() }
    }

    @Test
    fun theStartSignsIntoFirebaseWithATokenFromTheBackend() {
        launch()
        waitFor("the Firebase sign-in") { prefs.getBoolean("is_firebase_auth_successful", false) }
        // The uid of the token the server issued is the device's imeino from Helper.
        assertEquals(Helper(app).imeino, serverTable("firebase_tokens").getJSONObject(0).getString("uid"))
    }

    @Test
    fun aNewerVersionAsksForTheUpdateOnHome() {
        val config = FirebaseRemoteConfig.getInstance()
        // The first remote config fetch must have completed before the new values are posted.
        waitFor("the app's first remote config") { config.getString("support_number").isNotEmpty() }
        // Update is marked required with 1.1 as the current version; the test expects the
        // installed build to count as older.
        StandInServer.control("POST", "row/remote_config?key=key", """{"key": "force_update_required", "value": "true"}""")
        StandInServer.control("POST", "row/remote_config?key=key", """{"key": "force_update_current_version", "value": "1.1"}""")
        // Main-looper time moves on 61 seconds before the launch whose fetch must return the
        // values just posted; the wait below checks that it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        signedIn()
        launch()
        waitFor("the new remote config") { config.getBoolean("force_update_required") }
        val home = follow(HomeActivity::class.java).get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("New version available", shadowOf(dialog).title)
        // Accepting the dialog opens the app's store listing with ACTION_VIEW and finishes Home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val store = nextStarted()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.lorralin.rydecaptain", store.dataString)
        assertTrue(home.isFinishing)
    }
}
