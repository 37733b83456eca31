/*
 * Registers one LocationCallback with the fused provider in onCreate and removes it in onDestroy.
 * Each delivered result writes its newest fix into the static GpsdataElements with the "A" flag.
 * onStartCommand only promotes the service to the foreground on API 26 and later, and asks to be
 * restarted if the service is killed.
 */
package com.ralvimex.drive.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.GpsdataElements;

/**
 * Keeps GpsdataElements at the latest fix from the fused location provider while it runs; the
 * polling packets report from there.
 */
public class FusedLocationService extends Service {

    /**
     * Fixes arrive about every 10 s, and never more often than every 5 s, which is half of this.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private FusedLocationProviderClient fusedLocationClient;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result may hold several fixes; only the last one is kept.
            Location location = locationResult.getLastLocation();
            if (location != null) GpsdataElements.setLocationValues(location, "A");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setFastestInterval(UPDATE_INTERVAL_IN_MILLISECONDS / 2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Callbacks run on the main thread, so GpsdataElements is written from there.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission yet: GpsdataElements keeps its last values.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TrackingService starts this with startForegroundService when it is restarted; it shares
        // TrackingService's notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This must run soon after startForegroundService, or the system stops the app.
            startForeground(1, new NotificationCompat.Builder(this, "10001").setContentTitle("DRIVE")
                    .setContentText("Tracking Started").setSmallIcon(R.mipmap.ic_launcher).build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers the callback anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this call the provider would keep delivering fixes to the callback of a
        // destroyed service.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }
}
