/*
 * Runs the driver's screen for a street job whose details are already stored in trip preferences.
 * Once the map is ready, it marks the stored pickup point, fills in the pickup details and labels
 * the main button drop or finish according to the trip status. The driver may edit and send the
 * customer's mobile number, then on drop enter toll, road tax and parking charges. The current
 * position becomes the drop point, a road distance from pickup is fetched, and a trip-end command
 * is posted. A successful reply stores total km and fare and opens the receipt screen.
 * Pipe-delimited messages arriving through messageReceived can also end or close the trip from
 * outside.
 */
package com.ralvimex.drive.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.network.Locations;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetJob extends BaseActivity  implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, View.OnClickListener {


    /**
     * Every lifecycle callback below forwards to this view, which the map needs in order to draw
     * and release its resources.
     */
    private MapView mMapView;
    /**
     * Stays null until onMapReady, and initializeTrip and moveCameraToLocation dereference it, so
     * neither may run before the map is ready.
     */
    private GoogleMap googleMap;
    private Button btn_submit, btn_cancel;
    private EditText edt_mobileno;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    private Helper helper;
    private SharedPreference preference;

    @Override
    protected void messageReceived(String Msg) {

        if (Msg.contains("$SUNMETERTRIPEND")) {
            // Field 4 must equal the stored job number. Fields 1 to 7 and field 11 are echoed back
            // in the acknowledgement, so the message needs at least 12 fields or the split
            // indexing throws.
            if (preference.getTaxiTripDetails("TAXIJOBNO", "NA").equals(Msg.split("\\|")[4])) {
                preference.setTaxiTripDetails("TAXIDROPLOCATION", "N/A");
                new GPRSService().write(helper.DriveSendOneSignalResponse("$SUNMETERTRIPENDACK",
                        Msg.split("\\|")[1] + "|" + Msg.split("\\|")[2] + "|" +
                                Msg.split("\\|")[3] + "|" + Msg.split("\\|")[4] + "|" +
                                Msg.split("\\|")[5] + "|" + Msg.split("\\|")[6] + "|" +
                                Msg.split("\\|")[7] + "|" + Msg.split("\\|")[11]));

                preference.endMeterTaxiTrip(Msg.split("\\|"));
                // The meter already ended the trip, so distance and extras are sent as zero and
                // the fare is field 11. The coordinates are read after endMeterTaxiTrip has run,
                // so they reflect whatever it stored.
                endStreetJob(0.0f, "0|0|0", preference.getTaxiTripDetails("TAXIPICKUPLAT", "0") + "," + preference.getTaxiTripDetails("TAXIPICKUPLON", "0"), preference.getTaxiTripDetails("TAXIDROPLAT", "0") + "," + preference.getTaxiTripDetails("TAXIDROPLON", "0"), Msg.split("\\|")[11]);
            }
        } else if (Msg.contains("SUNRACCLOSETRIP"))if (Msg.contains(preference.getTaxiTripDetails("TAXIJOBNO","NA"))) {
            String data[] = Msg.split("\\|");
            // Fields 2 and 3 supply the dialog's two texts. Its button returns to HomeActivity and
            // finishes this screen, while the trip state below is cleared at once rather than
            // waiting for the tap.
            showAlertDialog(data[2], data[3], false, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(StreetJob.this, HomeActivity.class));
                    finish();
                    dialog.dismiss();
                }
            }, null);
            preference.clearTAXITripDetails();
            preference.clearTAXITripDetails();
            preference.putBoolean("TRIPAVAILABLE",false);
            // The acknowledgement is built from the text after the first caret, so a close message
            // must contain one.
            new GPRSService().write(helper.frameCMDAck(Msg.split("\\^")[1]));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_street_job);

        helper = new Helper(this);


        layoutBottomSheet = findViewById(R.id.bottom_sheet);

        btn_submit = findViewById(R.id.btn_submit);
        btn_cancel = findViewById(R.id.btn_cancel);
        edt_mobileno = findViewById(R.id.edt_mobileno);
        final TextView txt_edit = findViewById(R.id.txt_edit);
        btn_submit.setOnClickListener(this);
        txt_edit.setOnClickListener(this);
        // Cancel starts hidden; the edit case shows it and unlocks the mobile number field.
        btn_cancel.setVisibility(View.GONE);

        btn_cancel.setOnClickListener(this);


        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // The sheet opens expanded so the trip details and buttons are visible straight away.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        preference = new SharedPreference(this);

        // The MapView keeps its own state in a nested bundle under MapViewBundleKey, the same key
        // onSaveInstanceState writes. On a first launch there is none and null is passed.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(mapViewBundle);

        mMapView.getMapAsync(this);

    }

    @Override
    protected void saveScreenPosition(SharedPreference pref) {
        pref.putString("LASTACTIVITY", this.getClass().getName());
    }

    /**
     * Pickup coordinates fall back to the current GPS values when none are stored. A stored value
     * that isn't numeric makes parseDouble throw.
     */
    private void initializeTrip() {

        LatLng latLng = new LatLng(Double.parseDouble(preference.getTaxiTripDetails("TAXIPICKUPLAT", "" + GpsdataElements.latitude)), Double.parseDouble(preference.getTaxiTripDetails("TAXIPICKUPLON", "" + GpsdataElements.longitude)));
        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_green_marker)));

        ((TextView) findViewById(R.id.txt_pickuploc)).setText(preference.getTaxiTripDetails("TAXIPICKUPLOCATION", "N/A"));
        ((TextView) findViewById(R.id.txt_pickuptime)).setText(preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A"));
        // A stored number is shown only when it is longer than five characters, so the
        // three-character default N/A leaves the field empty.
        if (preference.getTaxiTripDetails("TAXICUSMOBILENO", "N/A").length() > 5) {
            edt_mobileno.setText(preference.getTaxiTripDetails("TAXICUSMOBILENO", "N/A"));

        }
        // PICKUP, which is also the default, sets device status 5 and the drop label. Any other
        // status sets 6 and the finish label.
        if (preference.getTaxiTripDetails("TAXITRIPSTATUS", "PICKUP").equals("PICKUP")) {
            preference.putString("DEVICESTATUS", "5");
            ((Button) findViewById(R.id.btn_submit)).setText(getResources().getString(R.string.text_drop));
        } else {
            preference.putString("DEVICESTATUS", "6");
            ((Button) findViewById(R.id.btn_submit)).setText(getResources().getString(R.string.text_finish));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An existing nested bundle is reused so the MapView writes into the same key that
        // onCreate reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        initializeTrip();
        googleMap.setOnMyLocationChangeListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.location_Permission), Toast.LENGTH_SHORT).show();
            return;
        } else {
            this.googleMap.setMyLocationEnabled(true);

            if (googleMap != null) {
                // Zeros tell moveCameraToLocation to take the latest stored GPS fix instead.
                moveCameraToLocation(0.0, 0.0, 0.0f);
            }
        }

    }

    public void moveCameraToLocation(double Lat, double Lon, float direction) {
        // A latitude of 0.0 means no position was given. The stored GPS values are tried first,
        // then Locations.getCurrentLocation, and if that returns null a toast is shown and the
        // camera stays put.
        if (Lat == 0.0) {
            Lat = GpsdataElements.latitude;
            Lon = GpsdataElements.longitude;
            direction = GpsdataElements.Direction;
        }
        if (Lat == 0.0) {
            Location mDriverLocation = Locations.getCurrentLocation(this);
            if (mDriverLocation == null) {
                showToast(getResources().getString(R.string.error_location));
                return;
            } else {
                Lat = mDriverLocation.getLatitude();
                Lon = mDriverLocation.getLongitude();
                direction = mDriverLocation.getBearing();
            }
        }

        float zoom = googleMap.getCameraPosition().zoom;

        // The user's zoom is kept unless it is below 15. For example, 12 becomes 16, while 15 or
        // 18 is left as it is.
        if (zoom < 15.0f) {
            zoom = 16.0f;
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(Lat, Lon))// Sets the new camera position
                .zoom(zoom)//recent zoom level
                .bearing(direction)// Sets the orientation of the camera
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_cancel: {

                // Cancelling discards the edit by restoring the saved number and locking the field
                // again.
                btn_cancel.setVisibility(View.GONE);
                btn_submit.setText(getResources().getString(R.string.text_drop));

                edt_mobileno.setText(preference.getTaxiTripDetails("TAXICUSMOBILENO", ""));
                edt_mobileno.setEnabled(false);

                break;
            }
            case R.id.btn_submit: {

                // The submit label is checked first, so while editing, a tap sends the number
                // rather than starting a drop.
                if (btn_submit.getText().toString().contains(getResources().getString(R.string.btn_submit))) {
                    btn_cancel.setVisibility(View.GONE);
                    btn_submit.setText(getResources().getString(R.string.text_drop));
                    edt_mobileno.setEnabled(false);
                    // More than 9 characters are needed. A 9-digit entry shows an error, yet the
                    // field is still locked and the label reset. sendMobileno applies a further
                    // phone-pattern check.
                    if (edt_mobileno.length() > 9) {
                        sendMobileno(edt_mobileno.getText().toString());
                    } else {
                        showToast(getResources().getString(R.string.error_mobileno));
                    }
                } else if (btn_submit.getText().toString().contains(getResources().getString(R.string.text_drop))) {
                    // With MDTIntegration on, the trip is not ended here; it must end through the
                    // meter's trip-end message.
                    if (!preference.getBoolean("MDTIntegration",false)) {
                        showExtrasDialog("", true);
                    } else {
                        showToast("Stop The Meter To Continue..");
                    }
                }
                break;
            }

            case R.id.txt_edit: {

                // Editing shows cancel, switches the label to submit and unlocks the number field.
                btn_cancel.setVisibility(View.VISIBLE);
                btn_submit.setText(getResources().getString(R.string.btn_submit));

                edt_mobileno.setEnabled(true);
                break;
            }
        }
    }

    private void showExtrasDialog(String data, boolean isLoc) {
        // The shared trip-extras layout is reused with the manual km, mobile number and upload
        // controls hidden. The dialog ignores back and outside taps, so it closes only through the
        // close icon or submit.
        try {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_trip_extras);
            dialog.setCancelable(false);

            final Button btn_submit = dialog.findViewById(R.id.btn_submit);
            final Button btn_uploadimg = dialog.findViewById(R.id.btn_uploadimg);

            final EditText medt_parkingcharge = (EditText) dialog.findViewById(R.id.edt_extras3);
            final EditText medt_roadtax = (EditText) dialog.findViewById(R.id.edt_extras2);
            final EditText medt_tollcharge = (EditText) dialog.findViewById(R.id.edt_extras1);

            EditText dialogMobileno = (EditText) dialog.findViewById(R.id.edt_mobileno);
            EditText edtManualKm = (EditText) dialog.findViewById(R.id.edt_manualkm);
            ImageView imgClose = (ImageView) dialog.findViewById(R.id.img_close);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);

            edtManualKm.setVisibility(View.GONE);
            dialogMobileno.setVisibility(View.GONE);
            btn_uploadimg.setVisibility(View.GONE);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Builds toll|roadtax|parking with blank fields as 0. For example, toll 20
                    // with the others blank gives 20|0|0, the same three-part shape the meter path
                    // sends as 0|0|0.
                    String extrasData = (TextUtils.isEmpty(medt_tollcharge.getText().toString()) ? "0" : medt_tollcharge.getText().toString()) + "|" + (TextUtils.isEmpty(medt_roadtax.getText().toString()) ? "0" : medt_roadtax.getText().toString()) + "|" + (TextUtils.isEmpty(medt_parkingcharge.getText().toString()) ? "0" : medt_parkingcharge.getText().toString());
                    startListener(extrasData);
                }
            });


            dialog.show();


        } catch (Exception e) {
            // Any failure while building the dialog is only printed with the method name, and no
            // dialog appears.
            System.out.println("Exception in " + new Exception().getStackTrace()[0].getMethodName() + " --> " + e.toString());
        }
    }

    private void startListener(final String extData) {

        if (Locations.isGPSTurnedOn(StreetJob.this)) {
            Double lat, lon;
            // The cached fix is used only when it is nonzero and under 60,000 ms old (1000 * 60).
            // Otherwise a fresh location is requested, and a null result stops with a toast.
            if (GpsdataElements.latitude != 0.0 && GpsdataElements.time > (Calendar.getInstance().getTimeInMillis() - (1000 * 60))) {
                lat = GpsdataElements.latitude;
                lon = GpsdataElements.longitude;
            } else {
                Location loc = Locations.getCurrentLocation(StreetJob.this);
                if (loc == null) {
                    showToast(getResources().getString(R.string.error_location));
                    return;
                }
                lat = loc.getLatitude();
                lon = loc.getLongitude();
            }
            // A zero latitude after either source still counts as no fix, so the trip is not
            // ended.
            if (lat == 0.0) {
                showToast(getResources().getString(R.string.error_location));
                return;
            }

            preference.setTaxiTripDetails("TAXIDROPLOCATION", "N/A");
            // The destination is passed as "lat,lon", the form calcGoogleDist splits on the comma.
            calcGoogleDist(extData, lat + "," + lon);
            
        } else {
            // With GPS off, the EnableGps prompt is shown and nothing is ended, so the driver has
            // to tap drop again.
            new EnableGps(this);
        }
    }

    // The drop is the driver's current position.
    private void calcGoogleDist(final String extrasData, final String destination) {
        // Missing pickup coordinates default to "0" each. When the distance arrives, the drop
        // coordinates are stored and the road distance is passed on with a fare of "0".
        final String source = preference.getTaxiTripDetails("TAXIPICKUPLAT", "0") + "," + preference.getTaxiTripDetails("TAXIPICKUPLON", "0");
        new Locations(this, true, new Locations.googleDistanceTime() {
            @Override
            public void DistanceTime(boolean isDist, float distance, float timeinMillSec) {
                preference.endTaxiTrip(destination.split("\\,")[0], destination.split("\\,")[1]);
                endStreetJob(distance, extrasData, source, destination,"0");
            }
        }).getDistanceTime(source, destination);
}
/**
 * Used by both the driver-ended path and the meter path. Every trip field is read from preferences
 * at call time, so whatever callers stored beforehand is what gets sent. The reply goes to
 * procesStreetJobResponse.
 */
private void endStreetJob(float streetMeterDist, String extData, String source, final String destination,String fare) {

        String endCmd = helper.frameStreetTripEndCommand(preference.getTaxiTripDetails("TAXIJOBNO", "N/A"),
                preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A"),
                source,//pickup lat lon
                preference.getTaxiTripDetails("TAXIPICKUPLOCATION", "N/A"),
                preference.getTaxiTripDetails("TAXIPICKUPODOMETER", "N/A"),
                preference.getTaxiTripDetails("TAXIDROPTIME", "N/A"),
                preference.getTaxiTripDetails("TAXIDROPLOCATION", "N/A"),
                preference.getTaxiTripDetails("TAXICUSMOBILENO", "N/A"),
                preference.getTaxiTripDetails("TAXIDROPODOMETER", "N/A"),
                preference.getTaxiTripDetails("TAXITOTALKM", "N/A"),//distance by trip
                streetMeterDist + "",//computed distance
                extData, destination,//lat lon
                fare);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", endCmd);
            new RequestManager(this, true, "Please Wait..", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    procesStreetJobResponse(response);
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            }).makeRequest("StreetJobTripend", jsonObject);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void procesStreetJobResponse(final JSONObject response) {
        try {
            // A missing Status key throws and is only printed. optString gives an empty string for
            // a missing TotalKm or TripFare rather than failing.
            if (response.getBoolean("Status")) {
                preference.setTaxiTripDetails("TAXITOTALKM", response.optString("TotalKm"));
                preference.setTaxiTripDetails("TAXITOTALFARE", response.optString("TripFare"));

                // The receipt screen reads the total km and fare just stored, and this screen
                // finishes so the ended trip can't be reopened with back.
                startActivity(new Intent(this, TripReceipt.class));
                finish();
            } else {

                showToast(response.getString("Response"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMobileno(final String mobileno) {
        try {
            // A number that fails Patterns.PHONE is dropped without any message.
            if (Patterns.PHONE.matcher(mobileno).matches()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Unitno", helper.getIMEINO());
                jsonObject.put("Jobno", preference.getTaxiTripDetails("TAXIJOBNO", "N/A"));
                jsonObject.put("Customerno", mobileno);
                jsonObject.put("ShiftId", helper.getShiftId());
                new RequestManager(this, true, "Please Wait...", new ApiResponseInterface() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The number is saved locally only after the server replies. A reply
                            // without Response throws before the save, leaving the old number
                            // stored.
                            helper.showToastMsg(response.getString("Response"));
                            preference.setTaxiTripDetails("TAXICUSMOBILENO", mobileno);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                }).makeRequest("StreetJobCustomerDetails", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Location prelocation = null;

    @Override
    public void onMyLocationChange(Location location) {

        // prelocation is the fix the camera last recentred on, so the 30 m check measures from
        // that fix. Once the driver is more than 30 m from it, the camera recentres and it moves.
        if (this.prelocation == null) {
            this.prelocation = location;
            moveCameraToLocation(location.getLatitude(), location.getLongitude(), location.getBearing());
        } else {
            // Small jitter is ignored. A fix 25 m away leaves the camera alone, while one 31 m
            // away recentres it and becomes the new reference.
            if (this.prelocation.distanceTo(location) > 30.0f) {
                this.prelocation = location;
                moveCameraToLocation(location.getLatitude(), location.getLongitude(), location.getBearing());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS prompt runs on every resume because ending the trip needs a location fix.
        new EnableGps(this);
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onPause() {
        // The map is paused before super, and on destroy it is torn down before super, the reverse
        // of start and resume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onBackPressed() {

    }
}
