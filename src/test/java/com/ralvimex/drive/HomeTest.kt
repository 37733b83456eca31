package com.ralvimex.drive

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Home as a signed-in driver reaches it from the launcher, on duty, and its bottom navigation. */
abstract class HomeTest : AppTest() {
    protected fun home(): ActivityController<HomeActivity> {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val home = follow(HomeActivity::class.java)
        home.get().findViewById<View>(R.id.switch_button).performClick()
        // the map card fills in from its reply while it is in front: booked trips show it
        val trips = serverTable("trips")
        if ((0 until trips.length()).any { trips.getJSONObject(it).let { t -> t.optString("ShiftId") == "5001" && t.optString("state") == "booked" } }) {
            waitFor("the trip card") { home.get().findViewById<View>(R.id.card_view)?.visibility == View.VISIBLE }
        }
        return home
    }

    protected fun tab(home: Activity, id: Int) {
        val item = home.findViewById<View>(id)
        assertTrue(item.isShown)
        item.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // Home swaps the tab's fragment in 100 ms later
    }

    /** The first view of the class under root, depth first. */
    protected fun <T : View> find(root: View, cls: Class<T>): T? = if (cls.isInstance(root)) cls.cast(root)
        else (0 until ((root as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find(root.let { it as ViewGroup }.getChildAt(it), cls) }
}
