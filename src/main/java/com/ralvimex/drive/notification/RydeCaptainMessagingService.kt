/*
 * Turns incoming push messages that carry a notification block into system notifications. An
 * optional training record, nested as JSON under the data key "value", is attached to the tap
 * intent. The foreground check, the login state and a stored "LASTACTIVITY" entry decide which
 * screen opens, or whether HomeActivity starts at once.
 */
package com.ralvimex.drive.notification

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util

import org.json.JSONObject

class RydeCaptainMessagingService : FirebaseMessagingService() {

    /**
     * Data-only messages have no notification block and are dropped without showing anything.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val notification = remoteMessage.notification
        if (notification != null) {
            showNotification(notification.title,notification.body,remoteMessage.data)
        }
    }

    private fun showNotification(title:String?,body:String?, data: Map<String, String>) {
        val gson=Gson()
        var training:AllTrainingListModel.TrainingModuleResponse?=null
        // Only a non-blank "value" is parsed. Its "trainingData" field holds a JSON string that
        // Gson maps onto the training model; otherwise training stays null.
        if(data["value"]?.isNotBlank()==true){
            val response = JSONObject(data["value"])
            val data=response.getString("trainingData")
           training=gson.fromJson(data, AllTrainingListModel.TrainingModuleResponse::class.java)
        }

        val intent: Intent
        // In the background with a logged-in user, HomeActivity starts immediately. A service has
        // no task of its own, hence NEW_TASK, and REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking another.
        if (isAppIsInBackground(applicationContext) && Util.isLoggedIn(this)) {
            intent = Intent(this.applicationContext, HomeActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.putExtra("notification_data",training as Parcelable?)
            applicationContext.startActivity(intent)
        } else {
            val sharedPreference = SharedPreference(applicationContext)
            // With no stored "LASTACTIVITY", a tap opens HomeActivity when logged in or
            // SplashScreen otherwise; when one is stored, the intent names no screen.
            if (sharedPreference.getString("LASTACTIVITY", null) == null) {
                if (Util.isLoggedIn(this)) {
                    intent = Intent(this, HomeActivity::class.java)
                    intent.putExtra("notification_data",training as Parcelable?)
                } else {
                    intent = Intent(this, SplashScreen::class.java)
                    intent.putExtra("notification_data",training as Parcelable?)
                }
            } else {
                intent = Intent()
            }
        }

        val channelId = getString(R.string.default_notification_channel_id)

        // The clock, truncated to an Int, gives each message's pending intent its own request code
        // rather than a shared one.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_ryde_splash_logo)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)


        notificationBuilder
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_ryde_splash_logo)


        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O; the channel named by channelId is registered with
        // high importance before posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "web_app", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // A clock-based id gives each message a separate notification rather than replacing the
        // last one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }

    private fun isAppIsInBackground(context: Context) : Boolean {
        // Starts as background and stays so if any lookup throws, since the exception is only
        // logged.
        var isInBackground = true
        try {
        val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Newer releases count the app as foreground when a foreground-importance process lists
        // this package; older ones compare the most recent task's top activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses: List<ActivityManager.RunningAppProcessInfo> = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            val taskList: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(1)
            val componentInfo = taskList[0].topActivity
            if (componentInfo!!.packageName == context.packageName) {
                isInBackground = false
            }
        }
        }catch (exception:Exception){
            exception.printStackTrace()
        }
        return isInBackground
    }

    override fun onNewToken(mToken: String) {
        super.onNewToken(mToken)
    }
}
