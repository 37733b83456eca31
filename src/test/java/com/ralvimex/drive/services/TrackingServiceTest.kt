/*
 * Starts the app signed in, takes the TrackingService start request that Home issued, and runs the
 * service. It then simulates the task being removed and checks that an RTC alarm for the splash
 * screen is due within a second. Firing that alarm must start the splash screen again.
 */
package com.ralvimex.drive.services

import android.app.AlarmManager
import android.content.Intent
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest : AppTest() {
    /** Swiping the app away while TrackingService runs brings the splash screen back by an alarm. */
    @Test
    fun removedTaskIsReopenedByAnAlarm() {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        follow(HomeActivity::class.java)
        // Skips other started services in order until the TrackingService intent appears; it
        // throws if the queue runs out first.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == TrackingService::class.java.name }
        val service = Robolectric.buildService(TrackingService::class.java, intent).create().startCommand(0, 1).get()
        val removedAt = System.currentTimeMillis()
        service.onTaskRemoved(Intent())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single fails if no alarm, or more than one alarm, targets the splash screen.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == SplashScreen::class.java.name }
        assertEquals(AlarmManager.RTC, alarm.type)
        // The trigger time must fall 0 to 1000 ms after removal, so the alarm fires almost at
        // once.
        assertTrue(alarm.triggerAtTime - removedAt in 0..1_000)
        alarms.fireAlarm(alarm)
        follow(SplashScreen::class.java)
    }
}
