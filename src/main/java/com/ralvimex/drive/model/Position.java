package com.ralvimex.drive.model;

import android.location.Location;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Position implements Serializable {
    /**
     * The location must be non-null and must report a provider, because getProvider().equals is
     * called on it directly. A null provider throws.
     */
    public Position(Location location, double battery, String gpsValid, String deviceStatus, String gpsodometer, String isBatteryConnected,
                    String minUpdateTime, String shiftId, String firmwareversion, String deviceImei)
    {
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());
        String speed = String.valueOf(roundOff(location.getSpeed()));
        String dateTime = Position.currentDateTime();
        String gpsHeading = String.valueOf(location.getBearing());
        String batteryStatus = String.valueOf(battery);
        // Only a provider named exactly "gps" counts as a fix. Network or fused providers give
        // false.
        boolean gpsFix = location.getProvider().equals("gps");
        String accuracy = String.valueOf(roundOff(location.getAccuracy()));
    }

    /**
     * Rounds to three decimal places: 1.23456 × 1000 = 1234.56, which rounds to 1235 and gives
     * 1.235. Math.round turns NaN into 0, so NaN comes back as 0.0.
     */
    private static double roundOff(double s) {
        double d;
        try {
            long l = Math.round(s * 1000);
            d = l / 1000.0;
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        return d;
    }

    /**
     * Uses a new formatter on each call, because SimpleDateFormat keeps mutable state. HH is the
     * 24-hour clock in the device's time zone. Locale.ENGLISH keeps the digits ASCII whatever the
     * device language.
     */
    public static String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date());
    }
}
