package com.ralvimex.drive.geofence;

import android.location.Location;

/**
 * A circular geofence around a trip point: its id ("EMPID|type" for an employee, "&lt;id&gt;|3" for the
 * facility), its centre and its radius in metres, kept as the strings the trip data carries.
 */
public class SimpleGeofence {
    private final String id;
    private final String latitude;
    private final String longitude;
    private final String radius;

    public SimpleGeofence(String id, String latitude, String longitude, String radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    /**
     * Whether the point lies within the radius. A centre or radius that is not a number contains
     * nothing.
     */
    public boolean contains(double lat, double lon) {
        try {
            float[] distance = new float[1];
            Location.distanceBetween(Double.parseDouble(latitude), Double.parseDouble(longitude), lat, lon, distance);
            return distance[0] <= Float.parseFloat(radius);
        } catch (Exception e) {
            return false;
        }
    }
}
