/*
 * Shows a summary of a finished planned trip and clears it. onCreate sets DEVICESTATUS to "6" and
 * runs LongOperation. LongOperation shows a progress dialog, loads the trip master row through
 * selectTripMaster and writes its counts into the views. The finish control resets the trip
 * preferences, deletes the master row through deleteTripMaster and returns home. Both protected
 * methods are the only places that choose which master table is read and cleared.
 */
package com.ralvimex.drive.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.model.EmsTripDetails;
import com.ralvimex.drive.utilities.SharedPreference;

public class PlannedEmsTripEnd extends BaseActivity {
    /**
     * Each view is filled from the trip master record in LongOperation.
     */
    private TextView TripKm, cancelcount, NoOfNoShow, NoOfLogout, NoOfLogin, StartTime, TripType, Tripid;

    private SharedPreference preference;

    private DatabaseHelper dbhelper;

    @Override
    protected void saveScreenPosition(SharedPreference preference) {
        preference.putString("LASTACTIVITY", this.getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planned_ems_trip_end);

        preference = new SharedPreference(this);
        dbhelper = new DatabaseHelper(this);
        // Constructed but not kept.
        new Helper(this);

        initializeViews();

        preference.putString("DEVICESTATUS", "6");
        new LongOperation().execute();
    }

    private RelativeLayout finishtrip;

    private void initializeViews() {
        TripKm = (TextView) findViewById(R.id.ingpsodometer);
        cancelcount = (TextView) findViewById(R.id.incancelcount);
        NoOfNoShow = (TextView) findViewById(R.id.inNoOfNoShow);
        NoOfLogout = (TextView) findViewById(R.id.inNoOfLogout);
        NoOfLogin = (TextView) findViewById(R.id.inNoOfLogin);
        StartTime = (TextView) findViewById(R.id.inStartTime);
        TripType = (TextView) findViewById(R.id.inTripType);
        Tripid = (TextView) findViewById(R.id.inTripid);

        finishtrip = (RelativeLayout) findViewById(R.id.rl_finish);
        finishtrip.setOnClickListener(new View.OnClickListener() {
            // clears the finished trip and returns to the home screen
            @Override
            public void onClick(View v) {

                // Clears the reached-pickup and feedback settings and sets TRIPAVAILABLE to false,
                // the flag the start screen set to true.
                preference.putBoolean("show_ems_reached_pickup", false);
                preference.putString("ReachedLocationDuration","0");
                preference.putBoolean("show_ems_feedback",false);
                preference.putBoolean("TRIPAVAILABLE", false);
                deleteTripMaster();
                Intent intent = new Intent(PlannedEmsTripEnd.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The trip master row this summary shows and clears: the planned one here, the EMS one in
     * EmsTripEnd.
     */
    protected void selectTripMaster(DatabaseHelper.DatabaseHandler<EmsTripDetails> handler) {
        // Adapts the async planned-trip select to the handler type that LongOperation passes in.
        dbhelper.selectPlannedEmsTripMasterAsync((success, result) -> handler.onComplete(success, result));
    }

    protected void deleteTripMaster() {
        dbhelper.deletePlannedEmsTripMaster();
    }

    class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            selectTripMaster(new DatabaseHelper.DatabaseHandler<EmsTripDetails>() {
                @Override
                public void onComplete(boolean success, final EmsTripDetails result) {
                    Tripid.setText(result.getTripcode());
                    TripType.setText(result.getShifttype());
                    StartTime.setText(result.getTripstarttime());
                    NoOfLogin.setText(result.getLogincount());
                    NoOfLogout.setText(result.getLogoutcount());
                    NoOfNoShow.setText(result.getNoshowcount());
                    cancelcount.setText(result.getCancelcount());
                    // Normalises the unit: "12.5 KM" lowercases to "12.5 km", loses "km" to become
                    // "12.5", and is shown as "12.5 Km".
                    TripKm.setText(result.getJobkm().toLowerCase().replace("km","").trim()+" "+"Km");
                }
            });

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
        }
    }

    @Override
    protected void messageReceived(String message) {

    }

    /**
     * Back is ignored, so only the finish control leaves this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
