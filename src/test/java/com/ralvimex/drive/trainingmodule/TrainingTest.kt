/*
 * Assigns training modules on the server, opens Home and checks two ways a driver completes them.
 * In the first, a video watched to the end from the training tab is reported as viewed and its
 * card shows COMPLETED. In the second, a PDF opened from Home's training sheet is acknowledged and
 * reported as accepted. The player and document screens are started by hand from the intents Home
 * requested, and their results are fed back to Home so that Home's result handling runs.
 */
package com.ralvimex.drive.trainingmodule

import android.net.ConnectivityManager
import android.os.Environment
import android.webkit.WebView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.ralvimex.drive.HomeTest
import com.ralvimex.drive.activity.RydeAssesmentActivity
import com.ralvimex.drive.trainingmodule.ui.YouTubePlayerActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class TrainingTest : HomeTest() {
    /**
     * Assigns the module to driver 1001 on the server; it must run before Home loads so the list
     * includes the module.
     */
    private fun assign(id: Int) = StandInServer.control("POST", "training/assign?driver=1001&trainingId=$id", "")

    /**
     * Returns the bound item view at an adapter position; it fails with a null error if that
     * position is not laid out.
     */
    private fun card(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun trainingTabListsTheModulesAndTheVideoWatchedToTheEndIsReported() {
        assign(1); assign(2)
        val home = home()
        tab(home.get(), R.id.action_training)
        // A lambda, so each use looks the list up again from the current Home.
        val rv = { home.get().findViewById<RecyclerView>(R.id.rv_training) }
        waitFor("the training cards") { rv()?.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Customer care", card(rv(), 1).findViewById<TextView>(R.id.tv_driver_assignment).text)
        assertEquals("ACTIVE", card(rv(), 0).findViewById<TextView>(R.id.tv_active).text)

        card(rv(), 0).findViewById<TextView>(R.id.btn_view_video).performClick()
        val request = nextStarted()
        val player = start<YouTubePlayerActivity>(request).get()
        // the device reports its network, on which the player view loads its web player; under
        // Robolectric its page runs no script, so the test calls the page's bridge as the IFrame API would
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // Waits until a WebView inside the player view has registered the bridge interface that
        // the test calls next.
        waitFor("the web player") { find(player.findViewById(R.id.youtube_player_view), WebView::class.java)?.let { shadowOf(it).getJavascriptInterface("YouTubePlayerBridge") } != null }
        val web = find(player.findViewById(R.id.youtube_player_view), WebView::class.java)!!
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // Ready first, then a 120 s duration with the current time at 120 s and ENDED, so the
        // video counts as watched to the end.
        bridge.sendYouTubeIFrameAPIReady(); bridge.sendReady()
        bridge.sendVideoDuration("120"); bridge.sendVideoCurrentTime("120"); bridge.sendStateChange("ENDED")
        waitFor("the end of the video") { player.findViewById<TextView>(R.id.tv_submit_acknowledge).isShown }
        assertTrue(shadowOf(web).lastLoadedUrl.contains("cueVideo('SafeDrive01'"))
        player.findViewById<CheckBox>(R.id.checkbox_acknowledge).isChecked = true
        player.findViewById<TextView>(R.id.tv_submit_acknowledge).performClick()
        val result = shadowOf(player)
        assertTrue(player.isFinishing)
        // The result code and the playtime extra are handed back to Home unchanged by
        // receiveResult below.
        assertEquals(101, result.resultCode)
        assertEquals(120, result.resultIntent.getIntExtra("video_current_playtime", 0))

        shadowOf(home.get()).receiveResult(request, result.resultCode, result.resultIntent)
        waitFor("the progress report") { StandInServer.control("GET", "table/training_progress", null).contains("\"isViewed\":true") }
        // The card only shows the completed state after a pause and resume cycle.
        home.pause().resume()
        waitFor("the card to show the training done") { card(rv(), 0).findViewById<TextView>(R.id.tv_active).text == "COMPLETED" }
    }

    @Test
    fun homeSheetOpensTheDownloadedPdfAndTheAcknowledgementIsReported() {
        assign(1)
        // a device's public Downloads folder lies in its external storage (Robolectric keeps two roots)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        val home = home()
        val sheet = home.get().findViewById<View>(R.id.training_bottomsheet)
        waitFor("the training sheet") { sheet.isShown }
        sheet.findViewById<TextView>(R.id.btn_view_pdf).performClick()
        val request = nextStarted()
        val document = start<RydeAssesmentActivity>(request).get()
        document.findViewById<TextView>(R.id.tv_open_document).performClick()
        val viewer = nextStarted()
        assertEquals("application/pdf", viewer.type)
        assertEquals("com.lorralin.rydecaptain.provider", viewer.data!!.authority)
        // The content URI's last segment names the file in public Downloads; reading it shows the
        // PDF was written there with the expected text.
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), viewer.data!!.lastPathSegment!!).readText()
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Safe driving"))
        // The document screen sets its result after opening the viewer, so the test waits before
        // handing the result to Home.
        waitFor("the document result") { shadowOf(document).resultCode == 102 }

        shadowOf(home.get()).receiveResult(request, 102, shadowOf(document).resultIntent)
        home.get().findViewById<CheckBox>(R.id.checkbox_acknowledge).isChecked = true
        home.get().findViewById<TextView>(R.id.tv_submit_acknowledge).performClick()
        // Submitting hides the sheet at once, while the acceptance reaches the server afterwards.
        assertFalse(sheet.isShown)
        waitFor("the acceptance") { StandInServer.control("GET", "table/training_progress", null).contains("\"isaccepted\":1") }
    }
}
