package com.ralvimex.drive

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Home as a signed-in driver reaches it from the launcher, on duty, and its bottom navigation. */
abstract class HomeTest : AppTest() {
    protected fun home(): ActivityController<HomeActivity> {
        signedIn()
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val home = follow(HomeActivity::class.java)
        home.get().findViewById<View>(R.id.switch_button).performClick()
        return home
    }

    protected fun tab(home: Activity, id: Int) {
        val item = home.findViewById<View>(id)
        assertTrue(item.isShown)
        item.performClick()
    }

    /** The first view of the class under root, depth first. */
    protected fun <T : View> find(root: View, cls: Class<T>): T? = if (cls.isInstance(root)) cls.cast(root)
        else (0 until ((root as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find(root.let { it as ViewGroup }.getChildAt(it), cls) }
}
