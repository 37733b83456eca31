package com.ralvimex.drive

import android.app.Activity
import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobService
import com.lorralin.rydecaptain.standin.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * What the host does for every app test: the stand-in backends running and fresh, the app's
 * permissions granted, GPS on with a fix, and the main looper driven while the app waits for
 * replies. Subclasses start screens the way the app or the launcher starts them.
 */
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun hostSetUp() {
        // a new process has no AndroidViewModel factory yet (the static one keeps its first Application)
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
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

    /** A new process for the next test, as on a device: the app initialises WorkManager again. The
     * stand-ins are reset before the next app starts (it asks for its remote config as it starts). */
    @After
    fun hostTearDown() {
        // the app's queued packets go out before its process ends: a queue still sending would run
        // on into the next test's app (through the statics it shares, e.g. Helper's preferences)
        val db = com.ralvimex.drive.helper.DatabaseHelper(app).readableDatabase
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end && android.database.DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM RAWDATA", null) > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        StandInServer.control("GET", "reset", null)
        WorkManagerImpl.setDelegate(null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
    }

    /** Android's part of WorkManager: runs the jobs it scheduled, due or not, in the app's SystemJobService. */
    protected fun runScheduledWork() {
        val jobs = app.getSystemService(JobScheduler::class.java)
        waitFor("work scheduled") { jobs.allPendingJobs.isNotEmpty() }
        val service = Robolectric.buildService(SystemJobService::class.java).create().bind().get()
        for (job in jobs.allPendingJobs) {
            jobs.cancel(job.id)
            service.onStartJob(JobParameters(null, null, job.id, job.extras, job.transientExtras, null, 0,
                false, false, false, null, null, null))
        }
    }

    /** The host runs the services the app started (Splash's TrackingService starts the packet channel, GPRSService). */
    protected fun runStartedServices() {
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(it.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(cls, it).create().startCommand(0, 1)
        }
    }

    /** Queues a server message for the shift and lets the next polling packet collect it. */
    protected fun deliver(message: String, shift: String = "5001") {
        StandInServer.control("POST", "queue?shift=$shift", message)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        waitFor("the message to be collected") { !StandInServer.control("GET", "table/server_messages", null).contains("\"delivered\":false") }
    }

    /** The state a finished sign-in leaves: signed in, on the seed's open shift 5001 (and its
     * row in the app's database) and session. */
    protected fun signedIn() {
        val prefs = com.ralvimex.drive.utilities.SharedPreference(app)
        prefs.putBoolean("LOGINSTATUS", true)
        prefs.putString("SHIFTID", "5001")
        prefs.setDriverDetails("DRIVERMOBILE", "9876543210")
        prefs.putString(app.getString(com.lorralin.rydecaptain.R.string.session_id), "session-5001")
        val shift = com.ralvimex.drive.model.ShiftDetails().apply { setInitialValues("5001", "1520.5", "2024-01-01 09:00:00") }
        com.ralvimex.drive.helper.DatabaseHelper(app).insertShiftDetails(shift)
    }

    /** Starts the app from its launcher activity. */
    protected fun launch(): ActivityController<Activity> = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** The rows of a stand-in table. */
    protected fun serverTable(name: String) = org.json.JSONArray(StandInServer.control("GET", "table/$name", null))

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected fun waitFor(what: String, timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity the app asked to start, waiting for it. */
    protected fun nextStarted(timeoutMs: Long = 60_000): Intent {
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
    protected fun <T : Activity> follow(expected: Class<T>, timeoutMs: Long = 60_000): ActivityController<T> {
        val intent = nextStarted(timeoutMs)
        org.junit.Assert.assertEquals(expected.name, intent.component?.className)
        return start(intent)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackends() {
            StandInServer.ensureStarted()
            StandInServer.control("GET", "reset", null)
        }
    }
}
