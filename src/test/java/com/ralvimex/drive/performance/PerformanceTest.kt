/*
 * Opens the scoreboard from Home and checks the performance dashboard against the server's data.
 * It checks one tab per period that has trips, the weekly and monthly scorecards, and that the
 * token stored after replies is one the server issued. A second test stores an expired session and
 * expects the server to log an AppLogout request containing SUNSHIFTEND.
 */
package com.ralvimex.drive.performance

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.HomeTest
import com.ralvimex.drive.performance.ui.PerformanceDashboardActivity
import com.ralvimex.drive.utilities.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceTest : HomeTest() {
    @Test
    fun scoreboardShowsEachPeriodsScorecardAndKeepsTheRefreshedToken() {
        val home = home()
        tab(home.get(), R.id.action_scoreboard)
        val board = follow(PerformanceDashboardActivity::class.java).get()
        // Reads the view's current text on every call, so the waits see later updates.
        val text = { id: Int -> board.findViewById<TextView>(id).text.toString() }
        val tabs = board.findViewById<TabLayout>(R.id.tabs_layout)
        // Three trips mark the weekly scorecard as loaded, because the first tab is selected by
        // default.
        waitFor("the week's scorecard") { text(R.id.trips_count) == "3" }
        // periods without trips get no tab; nobody has rated a trip of this week yet
        assertEquals(listOf("Last 7 days", "Last 30 days", "Last 90 days"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(listOf("62%", "NA", "2"), listOf(text(R.id.rating_percent), text(R.id.tv_rating_value), text(R.id.tv_rank_value)))

        // Tab 1 is the 30-day period; its scorecard replaces the week's in the same views, so the
        // trip count changing to 5 marks the switch.
        tabs.getTabAt(1)!!.view.performClick()
        waitFor("the month's scorecard") { text(R.id.trips_count) == "5" }
        assertEquals(listOf("71%", "4"), listOf(text(R.id.rating_percent), text(R.id.tv_rating_value)))
        // each reply refreshes the token and the next request needs the latest one
        val token = SharedPreference(app).getString(app.getString(R.string.x_access_token), "")
        assertTrue(StandInServer.control("GET", "table/access_tokens", null).contains(token))
    }

    @Test
    fun anExpiredSessionSignsTheDriverOut() {
        val home = home()
        // Overwriting the session before the tab opens makes the dashboard's request carry a
        // session the server rejects.
        SharedPreference(app).putString(app.getString(R.string.session_id), "expired-session")
        tab(home.get(), R.id.action_scoreboard)
        follow(PerformanceDashboardActivity::class.java)
        waitFor("the sign-out") { StandInServer.control("GET", "requests?path=AppLogout", null).contains("SUNSHIFTEND") }
    }
}
