/*
 * Shows the details of one planned trip, passed in the TripDetails intent extra as a JSON string,
 * and closes itself if the extra is absent, null or unparseable. A JobType of plannedtrip, in any
 * letter case, shows the employee panel with trip code, shift and facility data and parses the
 * employee list. Any other job type shows the pickup panel with pickup time, trip type and both
 * addresses, and the close button simply finishes the screen.
 */
package com.ralvimex.drive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.PlannedEmsEmployeeDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlannedDriveTripDetails extends AppCompatActivity {
    TextView mtxt_tripcode, mtxt_shifttime, mtxt_shifttype, mtxt_facility, mtxt_pickuptime,
            mtxt_triptype, mtxt_startplace, mtxt_endplace, SeatingCapacity, SpeacialNeed;
    LinearLayout mLL_EMSDetails, mLL_RACDetails;
    String response;
    /**
     * Gets one entry per employee record during parsing, while employeeDetails ends up holding the
     * last one.
     */
    private List<PlannedEmsEmployeeDetails> employeeList = new ArrayList<>();
    PlannedEmsEmployeeDetails employeeDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planned_drive_trip_details);
        mtxt_tripcode=findViewById(R.id.txt_tripcode);
        mtxt_shifttime=findViewById(R.id.txt_shifttime);
        mtxt_shifttype=findViewById(R.id.txt_shifttype);
        mtxt_facility=findViewById(R.id.txt_facility);
        mtxt_pickuptime=findViewById(R.id.txt_pickuptime);
        mtxt_triptype=findViewById(R.id.txt_triptype);
        mtxt_startplace=findViewById(R.id.txt_startplace);
        mtxt_endplace=findViewById(R.id.txt_endplace);
        SeatingCapacity=findViewById(R.id.Seating_Capacity);
        SpeacialNeed=findViewById(R.id.special_need);

        mLL_EMSDetails=findViewById(R.id.LL_EMSDetails);
        mLL_RACDetails=findViewById(R.id.LL_RACDetails);


        // Calling finish does not stop onCreate, so the close listener below is still attached on
        // the paths that finish.
        if(getIntent().hasExtra("TripDetails")){
            response = getIntent().getStringExtra("TripDetails");
            if (response != null) {
                processResponse(response);
            }else{
                PlannedDriveTripDetails.this.finish();
            }
        }else{
            PlannedDriveTripDetails.this.finish();
        }

        findViewById(R.id.txt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannedDriveTripDetails.this.finish();
            }
        });

    }
    private void processResponse(String response) {
        try {
            JSONObject object=new JSONObject(response);
            if((object.getString("JobType")).equalsIgnoreCase("plannedtrip")){
                mLL_EMSDetails.setVisibility(View.VISIBLE);
                mLL_RACDetails.setVisibility(View.GONE);
                String EmpDetails=object.getString("EmpDetails");
                mtxt_tripcode.setText(object.getString("TripCode"));
                mtxt_shifttime.setText(object.getString("ShiftTime"));
                mtxt_shifttype.setText(object.getString("shiftType"));
                mtxt_facility.setText(object.getString("facilityName"));

                // EmpDetails holds records separated by ';' with fields separated by '~', and only
                // fields 0, 1 and 5 are read. For example, A~B~x~x~x~ M;C~D~x~x~x~F gives two
                // employees, Male then Female.
                for (int i=0;i<EmpDetails.split("\\;").length;i++){
                    String employedData=EmpDetails.split("\\;")[i];
                    // Each record needs at least six fields, because index 5 is read. A shorter
                    // record throws, and the catch below closes the screen.
                    // After trimming, a gender field starting with "M" maps to Male; anything
                    // else, including lowercase "m", maps to Female.
                    employeeDetails=new PlannedEmsEmployeeDetails(employedData.split("\\~")[0],employedData.split("\\~")[1],
                            ((employedData.split("\\~")[5]).trim().startsWith("M")) ?"Male":"Female");
                employeeList.add(employeeDetails);
                }
                // Seating capacity and special need come from the last parsed employee, not from
                // the trip object.
                SeatingCapacity.setText(employeeDetails.getSeatingCapacity());
                SpeacialNeed.setText(employeeDetails.getSpecialNeed());
            }else{
                mLL_EMSDetails.setVisibility(View.GONE);
                mLL_RACDetails.setVisibility(View.VISIBLE);
                mtxt_pickuptime.setText(object.getString("PickupTime"));
                mtxt_triptype.setText(object.getString("TripType"));
                mtxt_startplace.setText(object.getString("PickupAddress"));
                mtxt_endplace.setText(object.getString("DropOffAddress"));
            }


        } catch (Exception e) {
            // Any missing key or malformed record closes the screen rather than leaving it partly
            // filled.
            e.printStackTrace();
            finish();
        }


    }
}
