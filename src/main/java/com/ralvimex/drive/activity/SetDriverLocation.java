/*
 * Lets the driver pick a new address on a map and send it to the server. When the map is ready the
 * camera moves to the current location. Each time the camera comes to rest, the centre point is
 * geocoded into the address field, and latitude and longitude are kept. Tapping the address field
 * opens place autocomplete, which moves the camera to the chosen place. The change button sends
 * the stored coordinates and the field text, and on success saves the address and returns to
 * DriverProfile.
 */
package com.ralvimex.drive.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.network.Locations;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Util;

import org.json.JSONObject;

public class SetDriverLocation extends BaseActivity implements View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback {


    private GoogleMap mMap;
    private EditText address;
    private ImageView img_back;
    private Button btnChangeLocation;
    private Helper helper;
    private SharedPreference preference;
    private EnableGps enableGps;
    private Handler zoommap;
    /**
     * Static, so a saved camera position outlives this instance and is shared by later openings of
     * the screen; onPause refreshes it and setUpMap consumes it.
     */
    private static CameraPosition NewPos;
    /**
     * Hold the coordinates that will be sent. They are 0.0 until onCameraIdle or an autocomplete
     * result sets them.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Posted by setUpMap while no GPS fix exists. It goes through runOnUiThread so the map calls
     * in setUpMapIfNeeded run on the main thread.
     */
    private Runnable mLaunchTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpMapIfNeeded();
                }
            });
        }
    };

    /**
     * Any message pushed to this screen replaces it with HomeActivity, passing the text as the
     * ServerMsg extra.
     */
    @Override
    protected void messageReceived(String message) {
        try {
            Intent j=new Intent(this, HomeActivity.class).putExtra("ServerMsg",message);
            startActivity(j);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_driver_location);
        helper=new Helper(this);
        preference=new SharedPreference(this);
        initializeViews();
        setOnclickListener();
    }

    private void initializeViews(){
        try{
            img_back=findViewById(R.id.img_back);
            btnChangeLocation=findViewById(R.id.btn_changelocation);
            address=findViewById(R.id.address);
            // getMapAsync defers all map work to onMapReady, so mMap stays null until that
            // callback runs.
            MapFragment mapFragment=(MapFragment)getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setOnclickListener(){
        try{
            img_back.setOnClickListener(this);
            btnChangeLocation.setOnClickListener(this);
            address.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Map setup and the EnableGps helper run only when the GPS provider is off; the helper
            // is stopped again in onDestroy.
            if (!statusOfGPS) {
                setUpMapIfNeeded();
                enableGps=new EnableGps(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Guards against calls made before onMapReady has assigned mMap.
     */
    private void setUpMapIfNeeded() {
        try{
            if (mMap != null) {
                setUpMap();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setUpMap() {
        try{
            // A latitude of exactly 0.0 is treated as "no fix yet".
            if(GpsdataElements.latitude != 0.0) {
                // Without a saved position, the camera goes to the fix at zoom 18.5 with tilt 25.
                // That position is stored in NewPos, so a later call restores it instead of
                // rebuilding it.
                if (NewPos == null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(GpsdataElements.latitude, GpsdataElements.longitude))
                            .zoom(18.5f)
                            .bearing(0)
                            .tilt(25)
                            .build();
                    NewPos = cameraPosition;
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // Only one of fine or coarse permission needs to be granted; with neither, the
                    // location layer is skipped and a toast is shown.
                    if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getResources().getString(R.string.location_Permission), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setCompassEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    // A retry queued while no fix existed is no longer needed once the camera has
                    // been placed.
                    if (zoommap!=null)
                        zoommap.removeCallbacks(mLaunchTask);

                }
                else{
                    // The saved position is applied once and then cleared, so the next call
                    // rebuilds from the current fix.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(NewPos));
                    NewPos=null;
                }
            }
            else{
                // No GPS fix yet: schedule another setup attempt
                if (zoommap==null) {
                    // Because zoommap is created here and never reset, at most one delayed retry
                    // is queued during the activity's life.
                    zoommap = new Handler();
                    zoommap.postDelayed(mLaunchTask, 200);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.address:
                callPlaceAutocompleteActivityIntent();
                break;

            case R.id.btn_changelocation:
                sendDriverLocation();
                break;
        }
    }

    /**
     * The address sent is the field text, and the coordinates are whatever onCameraIdle or the
     * autocomplete result last stored.
     */
    private void sendDriverLocation(){
        try {
            String address = this.address.getText().toString();
            // Text containing "Getting" is rejected, and so is text shorter than two characters
            // after trimming. For example, " A " trims to "A", has length 1, and shows the toast
            // instead.
            if (!address.contains("Getting") && address.trim().length() > 1) {
                JSONObject jsonObject = new JSONObject();
                // The command string built by helper is wrapped under the key "Cmd" and posted as
                // the SetDriverAddress request.
                jsonObject.put("Cmd", helper.frameSetDriverLocation(latitude, longitude, address));
                new RequestManager(this, true, "Please Wait..", new ApiResponseInterface() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The local address is saved under DriverAddress only after the server
                            // answers, and then the screen returns to the profile.
                            preference.setDriverDetails("DriverAddress", address);
                            Toast.makeText(SetDriverLocation.this, response.getString("Response"), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorString) {
                        showToast(errorString);
                    }
                }).makeRequest("SetDriverAddress", jsonObject);
            } else
                showToast("No Location Unavailable");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Fires after every camera move, including moves made by code. The visible region's centre
     * becomes the candidate location, which overwrites earlier coordinates and field text.
     */
    @Override
    public void onCameraIdle() {
        try{
            LatLngBounds bounds = mMap.getProjection()
                    .getVisibleRegion().latLngBounds;
            latitude=bounds.getCenter().latitude;
            longitude=bounds.getCenter().longitude;

            // Geocoding reports back through the callback. The text is written to the field and
            // the cursor is placed at its end.
            Locations locations=new Locations(new Locations.GeocodeAddress() {
                @Override
                public void onAddressFound(String _address) {
                    SetDriverLocation.this.address.setText(_address);
                    SetDriverLocation.this.address.setSelection(SetDriverLocation.this.address.getText().length());
                }

            });
            locations.getCompleteAddressString(this,latitude,longitude);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity for all four camera events, although only the idle event does any
     * work.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            mMap = googleMap;
            googleMap.setOnCameraIdleListener(this);
            mMap.setOnCameraMoveStartedListener(this);
            mMap.setOnCameraMoveListener(this);
            mMap.setOnCameraMoveCanceledListener(this);
            // With neither permission granted, the method returns before the location layer is
            // enabled and before the current location is requested.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.location_Permission), Toast.LENGTH_SHORT).show();
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            Util util=Util.INSTANCE;
            // The lambdas return null because the Kotlin object Util expects functions returning
            // Unit. On success the camera moves to the location with the same zoom, bearing and
            // tilt as setUpMap.
            util.getCurrentLocation(this, location -> {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(18.5f)
                        .bearing(0)
                        .tilt(25)
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                return null;
            }, b -> {
                if (b){
                    showFakeLocationDialog(() -> {});
                }
                else {
                    showToast(getResources().getString(R.string.error_location));
                }
                return null;
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back always opens DriverProfile and finishes this activity, rather than going to the
     * previous screen in the stack.
     */
    @Override
    public void onBackPressed() {
        try{
            Intent a=new Intent(this, DriverProfile.class);
            startActivity(a);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * enableGps is non-null only if onResume found the GPS provider off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(enableGps!=null){
                enableGps.StopGoogleApiClient();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void saveScreenPosition(SharedPreference preference) {

    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    /**
     * A saved position is refreshed only when one already exists, so the next setUpMap restores
     * the view the user last had.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(NewPos!=null && mMap!=null)
            NewPos=mMap.getCameraPosition();
    }

    /**
     * The autocomplete intent is filtered to one country and uses mode 1. If Play services cannot
     * build it, the exception is only printed.
     */
    private void callPlaceAutocompleteActivityIntent() {
        try{
            AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                    .setFilter(filter)
                    .build(this);
            // The autocomplete screen is launched only when an app (Play services) resolves the intent.
            if(intent.resolveActivity(getPackageManager()) != null){
                autocompleteResultLauncher.launch(intent);
            }
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> autocompleteResultLauncher=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The coordinates and address text come from the chosen place. The camera move
                    // that follows will trigger onCameraIdle, which geocodes the new centre and
                    // replaces them.
                    Place place = PlaceAutocomplete.getPlace(SetDriverLocation.this, result.getData());
                    latitude=place.getLatLng().latitude;
                    longitude=place.getLatLng().longitude;
                    address.setText(place.getAddress());
                    System.out.println(place.getAddress());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latitude, longitude))
                            .zoom(18.5f)
                            .bearing(0)
                            .tilt(25)
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (result.getResultCode() == PlaceAutocomplete.RESULT_ERROR) {
                    PlaceAutocomplete.getStatus(SetDriverLocation.this, result.getData());
                }
            });

}
