package com.ralvimex.drive.geofence;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs during an EMS trip: watches the driver's position and reports each entry into ("1") and
 * exit from ("0") a trip geofence to the server as SUNGEOFENCEALERT packets. The geofences are the
 * facility and the trip employees' pickup points, built by DatabaseHelper from the pref
 * EMSGEOFENCEDETAILS ("x,&lt;facility id&gt;,&lt;lat&gt;,&lt;lon&gt;,&lt;radius&gt;,&lt;second radius or 0&gt;");
 * employees added during the trip arrive as SimpleGeofence events.
 */
public class GeolocationService extends Service implements LocationListener {

    private final Map<String, SimpleGeofence> geofences = new HashMap<>();
    private final Set<String> inside = new HashSet<>();
    private Helper helper;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from API 26, so it has to go foreground at once.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("10001", "TRACK DRIVER", NotificationManager.IMPORTANCE_HIGH));
            startForeground(1, new NotificationCompat.Builder(this, "10001").setContentTitle("DRIVE")
                    .setContentText("Geofence Started").setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).build());
        }
        helper = new Helper(this);
        String[] config = new SharedPreference(this).getString("EMSGEOFENCEDETAILS", "").split(",");
        if (config.length > 5) {
            new DatabaseHelper(this).selectGeofenceDetailsAsync(config, (success, result) -> {
                if (result != null) geofences.putAll(result);
            });
        }
        EventBus.getDefault().register(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * An employee added during the trip: the first geofence posted for an id is its type 1, the
     * next its type 2.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGeofenceAdded(SimpleGeofence geofence) {
        geofences.put(geofence.getId() + (geofences.containsKey(geofence.getId() + "|1") ? "|2" : "|1"), geofence);
    }

    @Override
    public void onLocationChanged(Location location) {
        for (Map.Entry<String, SimpleGeofence> entry : geofences.entrySet()) {
            boolean in = entry.getValue().contains(location.getLatitude(), location.getLongitude());
            if (in != inside.contains(entry.getKey())) {
                if (in) inside.add(entry.getKey());
                else inside.remove(entry.getKey());
                String[] key = entry.getKey().split("\\|");
                new GPRSService().write(helper.frameGeofenceEntryExit(in ? "1" : "0", key[0], key[1]));
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
