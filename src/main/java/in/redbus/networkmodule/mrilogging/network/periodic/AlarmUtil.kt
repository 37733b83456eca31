/*
 * startAlarm sets an inexact repeating alarm that broadcasts to SyncReceiver. On each broadcast
 * the receiver sends the logs first and then the events, on an IO coroutine.
 */
package `in`.redbus.networkmodule.mrilogging.network.periodic

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import `in`.redbus.networkmodule.mrilogging.EventsUtil
import `in`.redbus.networkmodule.mrilogging.network.LogsNetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends the stored network logs and UX events every fifteen minutes.
 */
object AlarmUtil {
    var syncTaskStarted: Boolean = false

    fun startAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The same request code and intent match the same PendingIntent on every call, so calling
        // startAlarm again replaces the alarm instead of adding a second one; recent Android
        // versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context, SyncReceiver::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        // ELAPSED_REALTIME counts from boot but does not wake the device. The first run is about
        // fifteen minutes from now, and later runs follow roughly every fifteen minutes, as the
        // system batches them.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent
        )
    }

    class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // goAsync keeps the broadcast alive after onReceive returns, and finish in the finally
            // block releases it even if a sync throws; an exception in syncLogs means syncEvents
            // is skipped.
            val pendingResult = goAsync()
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    LogsNetworkUtil().syncLogs()
                    EventsUtil().syncEvents()
                } finally {
                    pendingResult.finish()
                }
            }
        }
    }
}
