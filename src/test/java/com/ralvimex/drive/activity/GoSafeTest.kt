/*
 * Drives the GoSafe tab from Home with the signed-in Home that HomeTest builds. On the checklist,
 * only the due entry can be ticked, and submit is ignored until it is. Once the checklist has been
 * submitted, a second tap on the tab opens nothing and shows a completion toast instead.
 */
package com.ralvimex.drive.activity

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.HomeTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoSafeTest : HomeTest() {
    @Test
    fun goSafeTabChecksOffTheDueActivitiesThenWaitsItsDuration() {
        val home = home()
        tab(home.get(), R.id.action_mygosafe)
        val goSafe = follow(GoSafeActivity::class.java).get()
        // the start-up reply's GoSafe data: arogya setu is due, the rest are done
        val items = goSafe.findViewById<LinearLayout>(R.id.ll_gosafe_items)
        val due = items.getChildAt(0) as CheckBox
        // Done entries come disabled, so only the first child, the due one, accepts a tick.
        assertEquals(listOf(true, false), listOf(due.isEnabled, (items.getChildAt(1) as CheckBox).isEnabled))
        val submit = goSafe.findViewById<TextView>(R.id.tv_gosafe_submit)
        submit.performClick()
        // Submitting while the due entry is unticked leaves the screen open.
        assertFalse(goSafe.isFinishing)
        due.performClick()
        submit.performClick()
        assertTrue(goSafe.isFinishing)

        // Cleared so that the toast read below can only come from the second tab tap.
        ShadowToast.reset()
        tab(home.get(), R.id.action_mygosafe)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("Covid safe activity is completed", ShadowToast.getTextOfLatestToast())
    }
}
