/*
 * Sends POST requests through the network module's request factory to URLs that StandInServer
 * answers, then checks where and how each answer arrives. A valid OTP request comes back on the
 * main thread with status 200 and no error. An unknown path comes back with status 404. The post
 * helper blocks until the listener fires.
 */
package `in`.redbus.networkmodule

import android.app.Application
import android.os.Looper
import com.lorralin.rydecaptain.standin.StandInServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A request made through the network module reaches the stand-in and its answer the listener, on the main thread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkModuleTest {
    @Before
    fun setUp() {
        StandInServer.ensureStarted()
        // Resetting the server state gives each test a clean start, with no OTPs already issued.
        StandInServer.control("GET", "reset", null)
        NetworkManagerImpl.getInstance().initNetworkModule(RuntimeEnvironment.getApplication())
    }

    private fun post(url: String, body: Any): Pair<BaseDTO<JSONObject>, Thread> {
        // The listener stores the DTO together with the thread it ran on; the result is read after
        // the loop.
        var result: Pair<BaseDTO<JSONObject>, Thread>? = null
        val pojo = RequestPOJO.Builder<JSONObject>(HTTPRequestMethod.POST, url)
            .addRequestBody(body)
            .addResponseTypeInstance(JSONObject::class.java)
            .build() as RequestPOJO<JSONObject>
        HttpRequestFactory.request(pojo) { result = it to Thread.currentThread() }
        // Waits up to 20 s, idling the main looper each round so a reply posted there can reach
        // the listener, and sleeping 10 ms so the network work can progress.
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A missing result after the deadline fails the test and names the URL.
        return result ?: throw AssertionError("no answer from $url")
    }

    @Test
    fun postIsAnsweredOnTheMainThread() {
        val (dto, thread) = post(
            "https://accounts.auth-service.example/api/v2/otp?continue=https://driver-portal.example/:agreement=true",
            mapOf("CountryCode" to "+91", "PhoneNumber" to "9876543210")
        )
        assertSame(Looper.getMainLooper().thread, thread)
        assertNull(dto.error)
        assertEquals(200, dto.httpStatusCode)
        assertTrue(dto.response.getJSONObject("Response").getBoolean("Success"))
        // The request made the server issue a four-digit code for that number.
        assertTrue(StandInServer.control("GET", "otp?mobile=9876543210", null).matches(Regex("\\d{4}")))
    }

    @Test
    fun clientErrorReachesTheListenerAsAnError() {
        val (dto, _) = post("https://accounts.auth-service.example/api/v2/nowhere", mapOf("a" to "b"))
        // The 404 reaches the listener as a status on the DTO instead of leaving the wait to time
        // out.
        assertEquals(404, dto.httpStatusCode)
    }
}
