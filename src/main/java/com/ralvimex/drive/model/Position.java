/*
 * Captures one location fix as text. The constructor copies latitude, longitude and bearing from
 * an Android Location and rounds speed and accuracy to three decimals through roundOff. It stamps
 * the current local time and keeps the device values passed in unchanged.
 */
package com.ralvimex.drive.model;

import android.location.Location;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Position implements Serializable {
    private String lat, lon, speed, dateTime, gpsHeading, batteryStatus, accuracy, gpsValid, deviceStatus, gpsodometer,
            isBatteryConnected, minUpdateTime, shiftId, firmwareversion, deviceImei;
    private boolean gpsFix;

    public Position(Location location, double battery, String gpsValid, String deviceStatus, String gpsodometer, String isBatteryConnected,
                    String minUpdateTime, String shiftId, String firmwareversion, String deviceImei)
    {
        lat = String.valueOf(location.getLatitude());
        lon = String.valueOf(location.getLongitude());
        speed = String.valueOf(roundOff(location.getSpeed()));
        // The timestamp is when this object is built, not the fix time the Location carries.
        dateTime = Position.currentDateTime();
        gpsHeading = String.valueOf(location.getBearing());
        batteryStatus = String.valueOf(battery);
        // True only for the "gps" provider; any other provider name gives false.
        gpsFix = location.getProvider().equals("gps");
        accuracy = String.valueOf(roundOff(location.getAccuracy()));
        this.gpsValid = gpsValid;
        this.deviceStatus = deviceStatus;
        this.gpsodometer = gpsodometer;
        this.isBatteryConnected = isBatteryConnected;
        this.minUpdateTime = minUpdateTime;
        this.shiftId = shiftId;
        this.firmwareversion = firmwareversion;
        this.deviceImei = deviceImei;
    }

    private static double roundOff(double s) {
        double d;
        try {
            // Rounds half up to three decimals: 4.12345 becomes 4123.45, rounds to 4123 and
            // returns 4.123; NaN rounds to 0 and returns 0.0.
            long l = Math.round(s * 1000);
            d = l / 1000.0;
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        return d;
    }

    public static String currentDateTime() {
        // A new formatter per call means no instance is shared between threads; it uses the
        // default time zone, and Locale.ENGLISH keeps the digits Latin.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date());
    }
}
