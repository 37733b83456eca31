/*
 * Stand-in for the old Places API's autocomplete screen (play-services-places, not served by any
 * registry). The screen belongs to Google Play services: build() gives the intent that opens it,
 * or throws when Play services is not installed; the result intent carries the chosen place
 * (latitude, longitude, address) or, on RESULT_ERROR, a Status.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
    private static final String PLAY_SERVICES = "com.google.android.gms";
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_STATUS = "status";

    public static Place getPlace(Context context, Intent data) {
        LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        String address = data.getStringExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }
        };
    }

    public static Status getStatus(Context context, Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * This only checks that the Play services package is installed, so
         * GooglePlayServicesRepairableException is never thrown here. The real builder throws it
         * when Play services is installed but needs an update or is disabled.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            try {
                activity.getPackageManager().getPackageInfo(PLAY_SERVICES, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            return new Intent(PLAY_SERVICES + ".location.places.ui.AUTOCOMPLETE").setPackage(PLAY_SERVICES)
                    .putExtra("mode", mode).putExtra("country", filter == null ? null : filter.getCountry());
        }
    }
}
