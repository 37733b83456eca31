/*
 * Stand-in for the old Places API's place (play-services-places, not served by any registry).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
