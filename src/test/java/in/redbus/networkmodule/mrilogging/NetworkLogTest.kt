package `in`.redbus.networkmodule.mrilogging

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import `in`.redbus.networkmodule.mrilogging.network.periodic.AlarmUtil
import `in`.redbus.tintin.loginspector.storage.LogDatabase
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkLogTest : AppTest() {
    /** The module's calls are logged on the device; the periodic sync sends them and the stored UX events. */
    @Test
    fun loggedCallsAndUxEventsReachTheLogEndpoint() {
        // The row is written through the raw writable database, so the sync has a stored event to
        // send without any screen producing one; the final assertion looks for its "Home" screen
        // value.
        LogDatabase(app).openHelper.writableDatabase
            .execSQL("INSERT INTO uxEvents (eventsJson) VALUES (?)", arrayOf<Any>("""{"screen":"Home","action":"open"}"""))
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
        // offline the upload fails, and the events stay for the next sync
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(app, AlarmUtil.SyncReceiver::class.java))
        // Thirty rounds of idling the main looper with 100 ms sleeps give the offline sync about
        // three seconds to run and fail before the network comes back.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        connectivity.setActiveNetworkInfo(network)
        waitFor("the call's log at the endpoint") {
            app.sendBroadcast(Intent(app, AlarmUtil.SyncReceiver::class.java))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
            serverTable("mri_logs").toString().contains("fb_refresh_token")
        }
        assertEquals("Home", serverTable("ux_events").getJSONObject(0).getJSONObject("event").getString("screen"))
        val headers = JSONArray(StandInServer.control("GET", "requests?path=mri-logs.example", null)).getJSONObject(0).getJSONObject("headers")
        assertEquals("true", headers.getString("logapi"))
        assertTrue(headers.getString("mrisessionid").isNotEmpty())
    }
}
