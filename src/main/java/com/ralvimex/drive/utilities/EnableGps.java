/*
 * Checks and, where needed, turns on device location for an activity, starting as soon as the
 * object is built. The constructor builds and connects a Google Play Services client, then queues
 * a location-settings check against a high-accuracy request. When the check reports
 * RESOLUTION_REQUIRED, API 28+ devices also start platform LocationManager updates through the
 * inner listener, which writes into the shared location field. The secure location mode then
 * decides between the system resolution dialog and the location settings screen. A CANCELED result
 * finishes the activity, and StopGoogleApiClient later removes the listener and disconnects the
 * client.
 */
package com.ralvimex.drive.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;

public class EnableGps implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set to true only on the API 28+ path once either provider is enabled; nothing shown sets it
     * back to false.
     */
    boolean canGetLocation;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Shared by the settings callback and MyLocationListener: last-known fixes and later updates
     * overwrite it, and the GPS provider being disabled sets it to null.
     */
    Location location = null; // location
    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    private MyLocationListener mLocationListener;
    /**
     * The activity is held weakly and re-read with get() in each method, which yields null once
     * the activity has been collected.
     */
    private WeakReference<Activity> mActivityWeakReference;

    public EnableGps(Activity activity) {
        try {
            this.mActivityWeakReference = new WeakReference<Activity>(activity);
            // Connecting and the settings check both run during construction, so creating the
            // object can at once show a Play Services dialog or a location settings prompt;
            // exceptions are only printed.
            EstablishaAPIConnectionCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void EstablishaAPIConnectionCallback() {
        try {
            Activity activity = mActivityWeakReference.get();
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            // connect() is asynchronous, so the client is normally still connecting when the
            // settings check below is queued on it.
            mGoogleApiClient.connect();
            enableLocationService(activity, mGoogleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableLocationService(final Activity activity, GoogleApiClient googleApiClient) {
        try {
            if (checkPlayServices()) {
                // Rarely true right after connect(); a rebuilt client replaces only this
                // parameter, so mGoogleApiClient, which StopGoogleApiClient disconnects, keeps the
                // first client.
                if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    googleApiClient = new GoogleApiClient.Builder(activity)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();
                    googleApiClient.connect();
                }
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The 30 000 ms interval and 5 000 ms fastest interval describe the request that
                // settings are checked against; no updates are requested through this client.
                locationRequest.setInterval(30 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                // Marks location as required for this request, which changes how the settings
                // prompt is presented.
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                // Runs once the settings check completes; only RESOLUTION_REQUIRED and CANCELED
                // are handled, so SUCCESS and other codes do nothing.
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                    @Override
                    public void onResult(LocationSettingsResult result) {

                        final Status status = result.getStatus();
                        Log.e("EnableGps-->", "status-->" + status);

                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // From API 28 the platform LocationManager is also started
                                    // directly, and the manager and listener are kept in fields so
                                    // StopGoogleApiClient can remove the updates.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        final LocationManager manager = (LocationManager)
                                                activity.getSystemService(Context.LOCATION_SERVICE);
                                        MyLocationListener listener = new MyLocationListener();
                                        mLocationManager = manager;
                                        mLocationListener = listener;

                                        boolean hasPermissionFine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                        boolean hasPermissionCoarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                        // Without either permission the whole callback returns
                                        // here, so the location-mode check and the resolution
                                        // dialog below are skipped as well.
                                        if (!hasPermissionFine && !hasPermissionCoarse) {
                                            return;
                                        }
                                        // getting GPS status
                                        isGPSEnabled = manager
                                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                                        // getting network status
                                        isNetworkEnabled = manager
                                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                                        if (!isGPSEnabled && !isNetworkEnabled) {
                                            // no provider is enabled
                                        } else {
                                            canGetLocation = true;
                                            // if GPS Enabled get lat/long using GPS
                                            // Services
                                            if (isGPSEnabled) {
                                                // GPS updates are requested only while no fix is
                                                // stored yet; both providers use a 60 000 ms minimum
                                                // time and a 10 m minimum distance.
                                                if (location == null) {

                                                    manager.requestLocationUpdates(
                                                            LocationManager.GPS_PROVIDER,
                                                            1000 * 60,
                                                            10,
                                                            listener);

                                                    Log.d("GPS Enabled", "GPS Enabled");
                                                    location = manager
                                                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                                }
                                            }

                                            // Network runs after GPS and always replaces location
                                            // with its last known fix, even a null one, so when
                                            // both providers are on the network fix wins.
                                            if (isNetworkEnabled) {
                                                manager.requestLocationUpdates(
                                                        LocationManager.NETWORK_PROVIDER,
                                                        1000 * 60,
                                                        10,
                                                        listener);
                                                Log.e("Network", "Network");

                                                location = manager
                                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                            }
                                        }
                                    }
                                    // Read on every API level; a missing setting throws, which the
                                    // catch below prints, skipping the rest of this case.
                                    final int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                                    // Location off shows the system resolution dialog, whose
                                    // outcome comes back to the activity's onActivityResult with
                                    // request code 1000; any other mode but high accuracy instead
                                    // opens the location source settings screen and shows a toast.
                                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                                        status.startResolutionForResult(activity, 1000);
                                    } else if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                                            || locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                                        // Location mode is low. So change it to high accuracy
                                        activity.startActivity(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        Toast.makeText(activity, "Enable high accuracy in location settings", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case LocationSettingsStatusCodes.CANCELED:
                                // A cancelled settings check closes the calling activity.
                                activity.finish();

                                break;
                        }
                    }


                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to Object.clone; as EnableGps does not implement Cloneable, that call throws
     * CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The connection callbacks are empty; the settings check is queued on the client without
     * waiting for onConnected.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Returns false after showing either a non-cancelable error dialog with request code 9000 for
     * a user-recoverable status or a toast otherwise; SUCCESS, and any exception raised during the
     * check, end in true.
     */
    private boolean checkPlayServices() {
        try {
            Activity activity = mActivityWeakReference.get();
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    Toast.makeText(activity, "Google Play Service update required", Toast.LENGTH_SHORT).show();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, 9000);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    Toast.makeText(activity, "This device is not supported.", Toast.LENGTH_LONG).show();

                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Can be called repeatedly. It removes any registered location listener, and disconnects the
     * client only when one was built and is connected.
     */
    public void StopGoogleApiClient() {
        try {
            // The manager and listener are set only on the API 28+ resolution path, so on other
            // paths only the client is handled.
            if (mLocationManager != null && mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so each update writes straight into the enclosing instance's
     * location field.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged( final Location loc) {
            location=loc;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only the GPS provider being disabled clears the stored fix; disabling the network
            // provider leaves it in place.
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                onLocationChanged((Location) null);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
