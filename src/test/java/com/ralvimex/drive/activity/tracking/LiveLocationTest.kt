/*
 * Follows a trip's live location from simulated GPS fixes to the trip_locations collection that
 * the tracking library pushes to. fix feeds a location through the shadow LocationManager and
 * idles the main looper. The library's push service does not run by itself here: pushIntent takes
 * the intent sent to it from the started services, and runPushService builds or reuses the service
 * and delivers that intent. The tests check the foreground notice, the node request for the saved
 * trip id, RbTracker's odometer and fixes after the trip ends. They also cover what follows a
 * reboot and what happens with GPS off.
 */
package com.ralvimex.drive.activity.tracking

import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.tripend.TripEndActivity
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class LiveLocationTest : AppTest() {
    private fun fix(lat: Double, lon: Double) {
        // The accuracy and current time make the simulated fix look fresh and precise.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis() })
        // Idling the main looper lets listeners registered on it receive the fix before the test
        // reads any result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every document in trip_locations, as the server returns them.
     */
    private fun pushed(): JSONArray = JSONArray(StandInServer.control("GET", "table/trip_locations", null))

    /** The intent the library sent its push service, waiting for it. */
    private fun pushIntent(): Intent {
        var intent: Intent? = null
        waitFor("the push service to be asked for") {
            // Drains started services until the push service's intent appears. Other services
            // started along the way are consumed and dropped, and the wait retries until one is
            // found.
            intent = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == "com.lorralin.tracking.service.PushLocationService" }
            intent != null
        }
        return intent!!
    }

    /** The host runs the push service with the intent it was sent. */
    @Suppress("UNCHECKED_CAST")
    private fun runPushService(running: ServiceController<Service>? = null): ServiceController<Service> {
        val intent = pushIntent()
        // A running controller is reused so the new intent reaches the same instance. Otherwise a
        // service of the intent's component class is built and created.
        val service = running ?: Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
        // Delivers the intent with no flags and start id 1.
        return service.withIntent(intent).startCommand(0, 1)
    }

    @Test
    fun fixesOfATripReachFirestoreUntilTheTripEnds() {
        signedIn()
        SharedPreference(app).putString("firebase_trip_id", "trk-7001")
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
        val push = runPushService()
        // The foreground notification's RemoteViews are inflated into a throwaway FrameLayout so
        // the title it shows can be read.
        val notice = shadowOf(push.get()).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        assertEquals("Tracking started", notice.findViewById<TextView>(com.lorralin.tracking.R.id.title).text.toString())
        // the publisher node came from the signed request for this trip
        assertEquals(listOf("trk-7001"), nodeRequests())
        // Fixes are sent until exactly one document exists. Its _id is the trip id, and later
        // fixes update this same document.
        waitFor("a fix at the trip's node") { fix(12.9716, 77.5946); pushed().length() == 1 }
        val doc = pushed().getJSONObject(0)
        assertEquals("trk-7001", doc.getString("_id"))
        assertEquals(12.9716, doc.getDouble("latitude"), 1e-9)

        // the driver leaves for the pickup: the virtual odometer counts from here
        RbTracker.startDistanceCalculation()
        fix(12.9716, 77.6046)
        fix(12.9816, 77.6046)
        waitFor("the odometer") { Helper(app).gpsOdometer.toDouble() > 1000 }
        assertEquals(1.11, Helper(app).gpsOdometer.toDouble() / 1000, 0.01)
        // The pushed document follows the latest fix.
        waitFor("the last fix") { fix(12.9816, 77.6046); pushed().getJSONObject(0).getDouble("latitude") == 12.9816 }

        // the trip ends: the push stops and later fixes stay on the device
        Robolectric.buildActivity(TripEndActivity::class.java, Intent(app, TripEndActivity::class.java).putExtra("Tripend_response",
            """{"AmountToBePaid":"450","TripStartTime":"10:00","OnlinePayment":"0","ExtraFare":"0"}""")).setup()
        runPushService(push)
        fix(13.0, 77.7)
        // Nothing is expected to happen, so there is no event to wait for. A fixed half-second
        // sleep gives any push time to arrive before the latitude is checked.
        Thread.sleep(500)
        assertNotEquals(13.0, pushed().getJSONObject(0).getDouble("latitude"), 1e-9)
    }

    /** The trips whose publisher node the device asked for. */
    private fun nodeRequests(): List<String> = JSONArray(StandInServer.control("GET", "requests?path=get_trip_device_node", null))
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getJSONObject("query").getString("trip_id") } }

    /** After a reboot the push starts again for the trip it was pushing, and for no trip when none was saved. */
    @Test
    fun bootRestartsThePushForTheSavedTrip() {
        // A boot before sign-in, with no trip saved, asks for no node: after the launch below
        // exactly one request is recorded, for the saved trip.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        signedIn()
        SharedPreference(app).putString("firebase_trip_id", "trk-7002")
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
        pushIntent()
        assertEquals(listOf("trk-7002"), nodeRequests())
        // Resetting the server clears what it recorded, so the next check covers only what the
        // second boot caused.
        StandInServer.control("GET", "reset", null)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        pushIntent()
        assertEquals(listOf("trk-7002"), nodeRequests())
    }

    /** With GPS switched off the push asks the driver to turn it on, and asks the tracker for nothing. */
    @Test
    fun withGpsOffThePushAsksForTheLocationSettings() {
        signedIn()
        SharedPreference(app).putString("firebase_trip_id", "trk-7003")
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val home = follow(HomeActivity::class.java)
        pushIntent()
        StandInServer.control("GET", "reset", null)
        // After the GPS provider is disabled, Home is paused and resumed. The location-settings
        // screen is then expected to be started for a result, with no node request made.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        home.pause().resume()
        waitFor("the location settings") {
            // The started intent can be null until the settings screen is asked for, hence the
            // null-safe chain.
            shadowOf(home.get()).nextStartedActivityForResult?.intent?.action == android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
        }
        assertEquals(emptyList<String>(), nodeRequests())
    }
}
