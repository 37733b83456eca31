/*
 * Shows a planned trip that is about to start and sends the start request. onCreate reads the
 * '|'-separated TRIPPACKET preference into tripPacket and builds the employee list, storing each
 * employee in the database. It then fills either the EMS or the RAC layout, depending on
 * JOBTYPEVAL. Pressing start gets a recent location and, for job type 7 only, posts
 * PlannedTripStartDetails. On acceptance it stores the server's flags, inserts the trip master row
 * and opens PlannedEmsTripStart; on refusal it deletes the stored trip rows and returns home.
 * tripPacket is shared by every step, so fetchData must run before any other method reads it.
 */
package com.ralvimex.drive.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.geofence.GeolocationService;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.EmsEmployeeDetails;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.model.PlannedEmsEmployeeDetails;
import com.ralvimex.drive.model.PlannedEmsTripDetails;
import com.ralvimex.drive.model.RACTripDetails;
import com.ralvimex.drive.network.Locations;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PlannedEmsDriveTripStart extends BaseActivity {

    private TextView txtfacility, txtshifttype, txtshifttime, txttripcode, txtpickuptime,
            txtendplace, txtendtime, txtstartplace, txtstarttime, txttriptype;
    private LinearLayout LLEMSDetails, LLRACDetails;
    private SharedPreference preference;
    private Helper helper;
    private PlannedEmsTripDetails emsTripDetails;
    private RACTripDetails racTripDetails;
    /**
     * Filled in packet order by fetchData; setValues reads only the first and last entries.
     */
    private List<PlannedEmsEmployeeDetails> emsEmployeeDetails = new ArrayList<>();
    /**
     * Stays empty until fetchData. Index 2 is the trip code, 3 is "shift type/facility", 4 starts
     * with the shift time before '/', and 8 and 9 are passed through to the models. For example,
     * "P/HubA" at index 3 gives shift type "P" and facility "HubA".
     */
    String[] tripPacket = {};
    private DatabaseHelper dbhelper;

    @Override
    protected void saveScreenPosition(SharedPreference preference) {
        // Stores the fully qualified class name under LASTACTIVITY.
        preference.putString("LASTACTIVITY", this.getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planned_drive_trip_start);
        // Views are bound before fetchData hides the layouts; dbhelper and preference are also
        // created before fetchData, which uses both.
        initializeViews();
        dbhelper = new DatabaseHelper(this);
        helper = new Helper(this);
        preference = new SharedPreference(this);
        fetchData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void fetchData() {
        try {
            LLEMSDetails.setVisibility(View.GONE);
            LLRACDetails.setVisibility(View.GONE);
            // A missing TRIPPACKET splits into a single empty field, so tripPacket[5] throws. The
            // catch below then leaves both layouts hidden and nothing stored.
            tripPacket = preference.getString("TRIPPACKET", "").split("\\|");
            // field 5 holds the employees, separated by ';', each with '~'-separated values
            for (int i = 0; i < tripPacket[5].split("\\;").length; i++) {
                // Each employee gets the trip code plus packet fields 8 and 9.
                PlannedEmsEmployeeDetails empDetails = new PlannedEmsEmployeeDetails(tripPacket[5].split("\\;")[i].split("\\~"), tripPacket[2], tripPacket[8], tripPacket[9]);
                emsEmployeeDetails.add(empDetails);
                // The trip screen reads its employees from emstripdetails; a refused start deletes them.
                dbhelper.insertEmsEmpDetails(new EmsEmployeeDetails(tripPacket[5].split("\\;")[i].split("\\~"), tripPacket[2]));
            }
            // Skipped if any employee fails to parse, because the exception jumps straight to the
            // catch.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValues() {
        try {
            // Job type 7 shows the EMS layout and uses the employee list. Any other value shows
            // the RAC layout from the trip packet, read as RACTripDetails.
            if (preference.getInt("JOBTYPEVAL", 0) == 7) {
                LLEMSDetails.setVisibility(View.VISIBLE);

                txtfacility.setText(tripPacket[3].split("\\/")[1]);
                txtshifttype.setText(tripPacket[3].split("\\/")[0]);
                txtshifttime.setText(tripPacket[4].split("\\/")[0]);
                txttripcode.setText(tripPacket[2]);

                // A shift type starting with "P" (any case) runs from the first employee's pickup
                // to the facility at shift time. Otherwise the trip starts at the facility at
                // shift time and ends at the last employee. For example, shift type "pickup" with
                // shift time "09:00" shows the end as the facility at "09:00".
                if (txtshifttype.getText().toString().toUpperCase().startsWith("P")) {

                    txtendtime.setText(String.format(getResources().getString(R.string.drivestart_emsendpoint), txtshifttime.getText().toString()));
                    txtendplace.setText(txtfacility.getText().toString()); // EPs

                    // An empty employee list throws here and the catch leaves the remaining views
                    // blank.
                    txtstarttime.setText(String.format(getResources().getString(R.string.drivestart_emsstartpoint), emsEmployeeDetails.get(0).getPickuptime()));
                    txtstartplace.setText(emsEmployeeDetails.get(0).getAddress());

                } else {
                    txtstarttime.setText(String.format(getResources().getString(R.string.drivestart_emsstartpoint), txtshifttime.getText().toString()));
                    txtstartplace.setText(txtfacility.getText().toString()); // SPs

                    txtendtime.setText(String.format(getResources().getString(R.string.drivestart_emsendpoint), emsEmployeeDetails.get(emsEmployeeDetails.size() - 1).getPickuptime()));
                    txtendplace.setText(emsEmployeeDetails.get(emsEmployeeDetails.size() - 1).getAddress());

                }
            } else {
                LLEMSDetails.setVisibility(View.GONE);
                LLRACDetails.setVisibility(View.VISIBLE);
                racTripDetails = new RACTripDetails(tripPacket);

                txttriptype.setText(racTripDetails.getTripType());
                txtpickuptime.setText(racTripDetails.getPickupTime());

                txtstarttime.setText(getResources().getString(R.string.drivestart_racstartpoint));
                txtendtime.setText(getResources().getString(R.string.drivestart_racendpoint));

                txtstartplace.setText(racTripDetails.getPickupLocation());
                // A drop location of zero or one characters is shown as "NA".
                txtendplace.setText(racTripDetails.getDropLocation().length() > 1 ? racTripDetails.getDropLocation() : "NA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeViews() {
        LLEMSDetails = findViewById(R.id.LL_EMSDetails);
        txtfacility = findViewById(R.id.txt_facility);
        txtshifttype = findViewById(R.id.txt_shifttype);
        txtshifttime = findViewById(R.id.txt_shifttime);
        txttripcode = findViewById(R.id.txt_tripcode);

        // RAC Planned Details
        LLRACDetails = findViewById(R.id.LL_RACDetails);
        txttriptype = findViewById(R.id.txt_triptype);
        txtpickuptime = findViewById(R.id.txt_pickuptime);

        // Start Point and End Point
        txtendplace = findViewById(R.id.txt_endplace);
        txtendtime = findViewById(R.id.txt_endtime);

        txtstartplace = findViewById(R.id.txt_startplace);
        txtstarttime = findViewById(R.id.txt_starttime);

        // Kept local because only its listener uses it.
        Button btnStartTrip = findViewById(R.id.btn_startTrip);
        btnStartTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrip();
            }
        });
    }

    private void startTrip() {
        if (Locations.isGPSTurnedOn(this)) {
            Double currentLat, currentLng; // gps location

            // The cached fix is used only when latitude is non-zero and it is under 60000 ms old.
            // A fix taken 45 s ago is used; one taken 75 s ago falls through to
            // Locations.getCurrentLocation.
            if (GpsdataElements.latitude != 0 && GpsdataElements.time > (Calendar.getInstance().getTimeInMillis() - 60000)) {
                currentLat = GpsdataElements.latitude;
                currentLng = GpsdataElements.longitude;
            } else {
                Location currentLoc = Locations.getCurrentLocation(this);
                // With no location the start is abandoned after a toast, and no request is sent.
                if (currentLoc == null) {
                    showToast(getResources().getString(R.string.error_location));
                    return;
                }
                currentLat = currentLoc.getLatitude();
                currentLng = currentLoc.getLongitude();
            }
            JSONObject jObj = new JSONObject();
            try {
                // Only job type 7 sends a request; for any other job type the button does nothing
                // further.
                if (preference.getInt("JOBTYPEVAL", 0) == 7) {

                    // Uses the trip code as displayed, which setValues copied from tripPacket[2].
                    jObj.put("PlannedTripStartCMD", helper.framePlannedTripStartCmd(txttripcode.getText().toString(), currentLat, currentLng));
                    startPlannedEMSTrip(jObj, currentLat, currentLng);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            new EnableGps(PlannedEmsDriveTripStart.this);
        }
    }

    private void startPlannedEMSTrip(JSONObject jObj, final Double currentLat, final Double currentLng) {
        new RequestManager(this, true, "Starting Planned EMS Trip...", new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Reads the first element of "data". Any missing key makes the JSON getters
                    // throw, and the catch leaves the screen unchanged.
                    JSONObject jObject = result.getJSONArray("data").getJSONObject(0);
                    if (jObject.getBoolean("Status")) {
                        // Server flags are copied into preferences for later screens; TollStatus
                        // is stored under EXTRASSTATUS.
                        preference.putBoolean("LOGINOTPSTATUS", jObject.getBoolean("LoginOtpStatus"));
                        preference.putBoolean("LOGOUTOTPSTATUS", jObject.getBoolean("LogoutOtpStatus"));
                        preference.putBoolean("SIGNATURESTATUS", jObject.getBoolean("SignatureStatus"));
                        preference.putBoolean("EXTRASSTATUS", jObject.getBoolean("TollStatus"));

                        preference.putString("EMSGEOFENCEDETAILS", jObject.getString("GeofenceDetails"));
                        preference.putBoolean("EMSGEOFENCESTATUS", jObject.getBoolean("GeofenceStatus"));
                        preference.putBoolean("show_ems_reached_pickup", jObject.getBoolean("ShowReachedLocation"));
                        preference.putBoolean("show_ems_feedback", jObject.getBoolean("EmpFeedbackRequired"));
                        preference.putString("ems_feedback_list", jObject.getString("FeedBackList"));
                        preference.putString("ReachedLocationDuration", jObject.getString("ReachedLocationDuration"));

                        preference.putString("TRIPID", tripPacket[2]);

                        // save ems-trip details...
                        emsTripDetails = new PlannedEmsTripDetails(tripPacket[2], tripPacket[4].split("/")[0], tripPacket[3].split("/")[0], helper.currentDateTime(), helper.getGpsOdometer(),
                                currentLat, currentLng, tripPacket[8], tripPacket[9]);

                        // The insert runs 200 ms later on this handler's looper. Navigation
                        // happens only inside the insert's completion callback, which does not
                        // check the success flag.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                dbhelper.insertPlannedEmsTripMasterDetails(emsTripDetails, new DatabaseHelper.DatabaseHandler<Void>() {
                                    @Override
                                    public void onComplete(boolean success, Void result) {
                                        preference.putBoolean("TRIPAVAILABLE", true);
                                        // Starts the geofence service only when it is not already
                                        // running and EMSGEOFENCESTATUS, just written above, is
                                        // true.
                                        if (!isMyServiceRunning(GeolocationService.class) && preference.getBoolean("EMSGEOFENCESTATUS", true)) {
                                            startService(new Intent(PlannedEmsDriveTripStart.this,GeolocationService.class));
                                        }
                                        Intent intent = new Intent(PlannedEmsDriveTripStart.this, PlannedEmsTripStart.class);
                                        startActivity(intent);
                                        // Finishing removes this screen, so going back cannot
                                        // start the same trip again.
                                        finish();
                                    }
                                });
                            }
                        };
                        handler.postDelayed(runnable, 200);
                    } else {
                        // Refused start: removes the planned trip master and the employee rows
                        // fetchData inserted for this trip code, then shows the server's message
                        // and goes home.
                        dbhelper.deletePlannedEmsTripMaster();
                        dbhelper.deleteEmsEmpDetails(txttripcode.getText().toString());
                        showToast(jObject.getString("Response"));

                        Intent intent = new Intent(PlannedEmsDriveTripStart.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Only a toast; the screen and the stored employee rows stay, and the button can
                // be pressed again.
                showToast(error);
            }
        }).makeRequest("PlannedTripStartDetails", jObj);
    }

    /**
     * Back is ignored, so the screen is left only through a start outcome.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void messageReceived(String message) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the GPS prompt check each time the screen comes to the foreground.
        new EnableGps(PlannedEmsDriveTripStart.this);
    }
}
