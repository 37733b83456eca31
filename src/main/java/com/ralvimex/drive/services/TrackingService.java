/*
 * Runs as a foreground service with an ongoing notification, keeps two companion services
 * (GPRSService and FusedLocationService) started while it lives, and stops them when it is
 * destroyed. onCreate and onStartCommand both put the service in the foreground under notification
 * id 1, using the notification built by createNotification. onStartCommand returns START_STICKY,
 * so the system may recreate the service with a null intent; onStart treats that as the signal to
 * start whichever companion is not running. isMyServiceRunning is the check behind every start and
 * stop.
 */
package com.ralvimex.drive.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.SplashScreen;

public class TrackingService extends Service {
     private static final String TAG = TrackingService.class.getSimpleName();


    /**
     * Builds the notification; tapping it opens SplashScreen. On Android O and later a
     * notification must name a channel, so channel "10001" is created with high importance, lights
     * and vibration, and the builder is given the same id.
     */
    public Notification createNotification(Context context) {
        NotificationCompat.Builder builder = null;
        try {
            Intent intent = new Intent(this, SplashScreen.class);


            // Request code 0 and no update flag mean repeated calls get back the same
            // PendingIntent for this intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            builder = new NotificationCompat.Builder(this, "10001");
            builder.setContentTitle("DRIVE")
                    .setContentText("Tracking Started")
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis());

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "10001";
                CharSequence channelName = "TRACK DRIVER";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                builder.setChannelId(channelId);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return builder.build();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onCreate() {
        Log.i(TAG,"service create");
        try {
            // The service enters the foreground before it starts the companions.
            startForeground(1, createNotification(this));
            // A companion is started only if it is not already listed as running, so a running one
            // gets no extra start request.
            if (!isMyServiceRunning(GPRSService.class, getApplicationContext()))
                this.startService(new Intent(this, GPRSService.class));
            if (!isMyServiceRunning(FusedLocationService.class, getApplicationContext()))
                this.startService(new Intent(this, FusedLocationService.class));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onStart(Intent intent, int startId) {
        try{
        if(intent==null){
            Log.i(TAG,"onStart intent null");
            Log.i(TAG,"GPRSService.class"+isMyServiceRunning(GPRSService.class, getApplicationContext()));
            Log.i(TAG,"FusedLocationService.class"+isMyServiceRunning(FusedLocationService.class, getApplicationContext()));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isMyServiceRunning(GPRSService.class, getApplicationContext()))
                    startForegroundService(new Intent(this, GPRSService.class));
            } else {
                if (!isMyServiceRunning(GPRSService.class, getApplicationContext()))
                    startService(new Intent(this, GPRSService.class));
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isMyServiceRunning(FusedLocationService.class, getApplicationContext()))
                    startForegroundService(new Intent(this,FusedLocationService.class));
            } else {
                if (!isMyServiceRunning(FusedLocationService.class, getApplicationContext()))
                    startService(new Intent(this, FusedLocationService.class));
            }
        }
        if (intent != null){
            Log.i(TAG,"onStart intent not null");
        }
    }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent,startId);
        startForeground(1,createNotification(this));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"service destroy");

        try {
            // Passing true also removes the notification. Each companion is then stopped, but only
            // if it is listed as running.
            stopForeground(true);

            if (isMyServiceRunning(GPRSService.class, getApplicationContext()))
                this.stopService(new Intent(this, GPRSService.class));

            if (isMyServiceRunning(FusedLocationService.class, getApplicationContext()))
                this.stopService(new Intent(this, FusedLocationService.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // relaunch the splash screen shortly after the task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), SplashScreen.class);
        PendingIntent restartServicePendingIntent = PendingIntent.getActivity(getApplicationContext(), 171132, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Method to check service is already running
     */
    protected boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        // Matches the fully qualified class name against the running services. Any exception gives
        // false, which the callers read as not running.
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
