/*
 * Closes the packet store, inserts a polling packet it cannot take, runs the scheduled work, and
 * checks that a log packet on GeneralService for shift 5001 reports the rejected packet.
 */
package com.ralvimex.drive.workmanager

import com.ralvimex.drive.AppTest
import com.ralvimex.drive.helper.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendLogDataTest : AppTest() {
    /** A packet the packet store cannot take is reported to the server by WorkManager's SendLogData. */
    @Test
    fun aPacketStoreFailureIsReportedToTheServer() {
        signedIn()
        val store = DatabaseHelper(app)
        // Closing the store before the insert is what makes the store reject the packet.
        store.close()
        store.insertPacketAsync("\$SUNPOLL|1|12.9716|77.5946|5001|\$", "2") { _, _ -> }
        runScheduledWork()
        waitFor("the log packet") { serverTable("packets").length() > 0 }
        val sent = serverTable("packets").getJSONObject(0)
        assertEquals("GeneralService", sent.getString("service"))
        assertEquals("5001", sent.getString("shift"))
        val packet = sent.getString("packet")
        // The log packet must embed the rejected packet's text after its issue label.
        assertTrue(packet, packet.startsWith("\$SUNMOBILELOGS|") && packet.contains("PollingInsertIssue__packet:\$SUNPOLL|1|"))
    }
}
