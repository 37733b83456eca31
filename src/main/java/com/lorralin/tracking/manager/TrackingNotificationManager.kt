/*
 * Builds the ongoing notification that keeps PushLocationService in the foreground, taking the
 * channel name, texts and tap target from the stored TrackingPushBuilder.
 * createPushForegroundNotification first ensures a notification channel on Android 8.0 and later,
 * then picks the tap PendingIntent. After a boot-complete start it clears the stored flag and
 * builds the intent from the configured activity class name; otherwise it uses the PendingIntent
 * held in the config. Each step is logged through KibanaLogger.
 */
package com.lorralin.tracking.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.lorralin.tracking.R
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.tracking.provider.KibanaLogger
import com.lorralin.tracking.service.PushLocationService
import com.lorralin.tracking.utility.TrackingPreferences

object TrackingNotificationManager {

    internal fun createPushForegroundNotification(pushServiceInstance: PushLocationService) {
        val trackingConfig = TrackingProviderImpl.getPushTrackingConfig()
        // Channels exist only from Android 8.0; a null or blank configured name falls back to
        // TRACKING_APP, and the channel id must match the one given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                NotificationChannel(
                    "LOCATION_PUSH_SERVICE_CHANNEL_ID",
                    if (trackingConfig?.channelName.isNullOrBlank()) "TRACKING_APP" else trackingConfig?.channelName,
                    NotificationManager.IMPORTANCE_HIGH
                ), pushServiceInstance
            )
        }
        var pendingIntent: PendingIntent? = null
        val isCallFromBootComplete =
            TrackingPreferences().getIsCallFromBootComplete(pushServiceInstance)
        // The flag is reset at once, so only the first notification after a boot-complete start
        // builds its intent from the activity name; a null preference counts as false.
        if (isCallFromBootComplete == true) {
            KibanaLogger.pushLogToKibana(
                "BootCompleted",
                "System restarted now can say boot completed receiver called."
            )
            TrackingPreferences().setIsCallFromBootComplete(
                false,
                pushServiceInstance
            )
            // If the config or its activity name is null, pendingIntent stays null and the root
            // layout gets no tap action.
            trackingConfig?.targetActivityName?.let {
                pendingIntent = getPendingIntent(it, pushServiceInstance)
            }
        } else {
            KibanaLogger.pushLogToKibana(
                "BootNotCompleted",
                "This is not a boot complete call, app started in normal way."
            )
            // Uses the PendingIntent the client supplied in the config, which is null when no
            // config is set.
            pendingIntent = TrackingProviderImpl.getPushTrackingConfig()?.pendingIntent
        }
        val remoteViews =
            RemoteViews(pushServiceInstance.packageName, R.layout.push_notification_layout)
        remoteViews.setTextViewText(R.id.title, trackingConfig?.notificationSubHeader)
        remoteViews.setTextViewText(R.id.text, trackingConfig?.notificationDescription)
        remoteViews.setOnClickPendingIntent(R.id.root_layout, pendingIntent)
        // PRIORITY_MAX only matters before Android 8.0; from then on the channel's IMPORTANCE_HIGH
        // governs how the notification is shown.
        val notification: Notification =
            NotificationCompat.Builder(pushServiceInstance, "LOCATION_PUSH_SERVICE_CHANNEL_ID")
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.notifications_logo_min)
                .build()
        // The fixed id 100 means a repeated call replaces the same notification instead of adding
        // another.
        pushServiceInstance.startForeground(
            100,
            notification
        )
        KibanaLogger.pushLogToKibana(
            "PushNotificationStarted",
            "Notification started to keep push service on foreground."
        )
    }

    // method creates single channel which is used by notification
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(channel: NotificationChannel, context: Context) {
        // Creating a channel whose id already exists does not add a duplicate, so this can run on
        // every service start.
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
        KibanaLogger.pushLogToKibana(
            "CreatingNotificationChannel",
            "Notification created in Android version - ${Build.VERSION.SDK_INT} which is ${Build.VERSION_CODES.O}"
        )
    }

    // Method creates a pending intent from activity name which is passed from app side.
    private fun getPendingIntent(
        activityName: String,
        service: PushLocationService
    ): PendingIntent {
        var intent: Intent? = null
        try {
            // An unknown class name throws here; the exception is logged and intent stays null.
            val aClass = Class.forName(activityName)
            intent = Intent(service, aClass)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } catch (e: java.lang.Exception) {
            e.printStackTrace().also {
                KibanaLogger.pushLogToKibana(
                    "getPendingIntentException",
                    "PendingIntent Exception $e"
                )
            }
        }
        KibanaLogger.pushLogToKibana(
            "PendingNotification",
            "Pending notification created."
        )
        // If resolving the class failed, an empty Intent is wrapped, so a PendingIntent is always
        // returned; a mutability flag such as FLAG_IMMUTABLE is required when targeting Android 12
        // or later.
        return PendingIntent.getActivity(service, 0, intent ?: Intent(), PendingIntent.FLAG_IMMUTABLE)
    }
}
