/*
 * Provides device-location and address helpers. The static methods register one shared listener on
 * the GPS and network providers and read their cached fixes into a static field that every
 * instance and the listener share. The instance methods call a distance and duration web service,
 * or reverse geocode coordinates with the platform Geocoder and then a web geocoder as a fallback,
 * and report through the googleDistanceTime or GeocodeAddress callbacks. getDistanceTime and
 * getAddress build their Retrofit client from the context field, which only the three-argument
 * constructor assigns.
 */
package com.ralvimex.drive.network;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Locations {

    /**
     * Receives the result of getDistanceTime; only the three-argument constructor sets it.
     */
    private googleDistanceTime distancetime;
    /**
     * Receives every result of getCompleteAddressString and getAddress; only the one-argument
     * constructor sets it.
     */
    private GeocodeAddress geocodeAddress;
    private Context context;
    /**
     * When false, both showDialog and closeDialog do nothing.
     */
    private boolean showDialog;
    /**
     * Static and shared by all instances; written by getCurrentLocation, isGPSTurnedOn and the
     * listener's onLocationChanged, so the most recent writer wins.
     */
    private static Location mLocation;
    /**
     * One listener object is reused for every registration on both providers, so updates from
     * either provider land in mLocation.
     */
    private static final MyLocationListener sLocListener = new MyLocationListener();
    /**
     * Created anew by each showDialog call while showDialog is true, replacing any earlier
     * reference.
     */
    ProgressDialog dialog;

    //get the current location of the user
    public static Location getCurrentLocation(Context context) {
        // Returns mLocation, which is null when neither provider has a cached fix. If an exception
        // is thrown partway, the catch returns whatever mLocation already held, possibly a fix
        // from an earlier call or from the listener.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            MyLocationListener mlocListener = sLocListener;
            if (isGPSEnabled) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // the permission result is not acted upon
                }
                // Each call re-registers the shared listener, which refreshes mLocation at most every
                // 60000 ms or every 10 m of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, mlocListener);
                // The GPS fix is kept only if its time lies within the last 60000 ms. With the
                // clock at 1,000,000 ms, a fix at 950,000 is kept, while one at 900,000 is
                // replaced by the network provider's cached fix.
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (mLocation != null && mLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 1 * 60 * 1000) {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (mLocation == null)
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // When the network provider is enabled, its cached fix is used only if GPS is disabled
            // or the GPS step found no fix, and it may be null.
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, mlocListener);
                Log.e("Network", "Network");
                if (!isGPSEnabled || mLocation == null)
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLocation;
    }

    public Locations(GeocodeAddress geocodeAddress){
        this.geocodeAddress = geocodeAddress;
    }

    public  Locations(Context context,boolean showDialog, googleDistanceTime distancetime) {
        this.distancetime = distancetime;
        this.context=context;
        this.showDialog=showDialog;
    }

    //listener that keeps the last reported location
    public static class MyLocationListener implements LocationListener {
        /**
         * Any later getCurrentLocation or isGPSTurnedOn call overwrites this value with the
         * providers' cached fixes, so a listener update lasts only until the next of those calls.
         */
        public void onLocationChanged(final Location loc) {
            mLocation = loc;
        }

        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }


    /**
     * Both arguments are "lat,lon" strings split on the comma, so "12.9,77.6" gives Lat=12.9 and
     * Lon=77.6. A string without a comma throws before the call is made, the outer catch prints
     * it, and DistanceTime is never called.
     */
    public void getDistanceTime(String startlatlon, String endlatlon) {
        try {
            String url = "https://www.distance-service.example/GetDistanceDuration/GetLocation.aspx?Lat=" + startlatlon.split(",")[0] +
                    "&Lon=" + startlatlon.split(",")[1] +
                    "&EndLat=" + endlatlon.split(",")[0] +
                    "&EndLon=" + endlatlon.split(",")[1];
            ApiInterface client = ApiClient.getClient(context).create(ApiInterface.class);
            Call<String> call = client.getDataFromUrl(url);
            // The call runs asynchronously, and every path through both callbacks ends in exactly
            // one DistanceTime call.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("GetDistanceDuration-->","response-->"+response);
                    closeDialog();
                    try {
                        if (response.body() != null) {
                            String result = response.body();
                            Log.e("GetDistanceDuration-->","result-->"+result);
                            // An empty body, or one containing "Error", "ERROR" or "null"
                            // anywhere, is reported as failure with zero distance and duration.
                            if(result.contains("Error")||result.contains("ERROR")||result.isEmpty()||result.contains("null")){
                                distancetime.DistanceTime(false, 0, 0);
                            }else {
                                // Expects "distance|duration". "15320|1260" gives 15.32 and 21.0
                                // after dividing by 1000 and by 60, while a body with no pipe or
                                // with non-numeric parts throws into the catch and reports
                                // failure.
                                float distance=Float.parseFloat(result.split("\\|")[0]);
                                float duration=Float.parseFloat(result.split("\\|")[1]);

                                distancetime.DistanceTime(true, distance/1000, duration/60);
                            }
                        } else {
                            distancetime.DistanceTime(false, 0, 0);

                        }
                    } catch (Exception e) {
                        distancetime.DistanceTime(false, 0, 0);

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    closeDialog();
                    distancetime.DistanceTime(false, 0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
////////////////////////////////////////// Progress dialog ////////////////////////////////////

    private void showDialog(String message) {
        try {
            // Called only from getAddress, so the distance lookup never shows a dialog of its own.
            if (showDialog) {
                dialog = new ProgressDialog(context);
                dialog.setIndeterminate(true);
                dialog.setMessage(message);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        try {
            if (showDialog) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //interface to get the value of the translated address
    public interface GeocodeAddress {
        /**
         * Receives an empty string when the web lookup in getAddress finds no result, gets no body
         * or fails.
         */
        void onAddressFound(String address);

    }

    /////////////////////////////////// get the complete address of a latitude and longitude //////////////////////////////

    public void getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            // Only null is checked here; an empty list makes get(0) throw, and the catch then
            // falls back to getAddress.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // A non-empty first line is used on its own, and further address lines are
                // ignored.
                if (returnedAddress.getAddressLine(0).length() > 0) {
                    strAdd = returnedAddress.getAddressLine(0);
                } else {
                    // Only reached when line 0 is empty. It concatenates lines 0 to max index,
                    // with no separator.
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i));
                    }
                    strAdd = strReturnedAddress.toString();
                }
                // The dialog is closed before the fallback because getAddress opens its own.
                closeDialog();
                // Results shorter than 5 characters, such as "A1", are not reported and are
                // fetched again from the web geocoder.
                if(strAdd.length()<5)
                    getAddress(LATITUDE,LONGITUDE);
                else
                geocodeAddress.onAddressFound(strAdd);
                Log.e("Current_loction-->", strAdd);
                // strReturnedAddress is filled only in the empty-first-line branch, so this
                // usually logs an empty string.
                Log.w("Current loction address", strReturnedAddress.toString());
            } else {
                // When the list is null, the web geocoder is used instead.
                Log.w("Current loction address", "No Address returned!");
                getAddress(LATITUDE,LONGITUDE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Current loction address", "Canont get Address!");
            closeDialog();
            // The catch also covers exceptions thrown inside onAddressFound, which leads to a
            // second lookup through getAddress.
            getAddress(LATITUDE,LONGITUDE);
        }

    }

    /**
     * Runs the same provider reads and listener registrations as getCurrentLocation, so it also
     * refreshes mLocation as a side effect. It returns true when at least one provider is enabled.
     * If the LocationManager lookup throws, both flags stay false and false is returned.
     */
    public static boolean isGPSTurnedOn(Context context) {
        boolean isGPSEnabled = false, isNetworkEnabled = false;
        try {

            LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            MyLocationListener mlocListener = sLocListener;
            if (isGPSEnabled) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // the permission result is not acted upon
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, mlocListener);
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (mLocation != null && mLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 1 * 60 * 1000) {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (mLocation == null)
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, mlocListener);
                Log.e("Network", "Network");
                if (!isGPSEnabled || mLocation == null)
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Queries the web geocoder and reports the formatted_address of the first result, or an empty
     * string when there are no results or no body, or when the call fails. An exception while
     * parsing is printed, and no callback fires.
     */
    private void getAddress(double LATITUDE, double LONGITUDE) {
        try {
            // With the one-argument constructor showDialog stays false, so no dialog appears.
            showDialog("Fetching Location..");
            String url = "https://maps.google.com/maps/api/geocode/json?latlng=" + LATITUDE + "," + LONGITUDE + "&sensor=true";
            ApiInterface client = ApiClient.getClient(context).create(ApiInterface.class);
            Call<JsonObject> call = client.getGoogleDistanceTime(url);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    closeDialog();
                    try {
                        if (response.body() != null) {
                            // The Gson tree is serialised back to text so that it can be read as
                            // an org.json object.
                            JSONObject objresponse = new JSONObject(new Gson().toJson(response.body()));
                            if(objresponse.getJSONArray("results").length()>0) {
                                String address = objresponse.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                                geocodeAddress.onAddressFound(address);
                            } else
                            geocodeAddress.onAddressFound("");
                        } else {
                            geocodeAddress.onAddressFound("");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    closeDialog();
                    geocodeAddress.onAddressFound("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //callback for the distance and duration lookup
    public interface googleDistanceTime {
        /**
         * distance and duration are 0 whenever success is false.
         */
        void DistanceTime(boolean success, float distance, float duration);
    }
}
