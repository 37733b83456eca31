/*
 * Shows the new fuel-request trips passed in the launching intent and lets the driver pick some of
 * them. It then submits the picked trip IDs after a confirmation dialog. The adapter reports each
 * check and uncheck through onTripselected and onTripUnselected. Those calls keep the picked IDs
 * in tripid and a running integer total as the text of txt_fuelamt. A non-zero total enables
 * submit, and submit posts to "SubmitNewFuelReq". A true status opens DriveFuelRequest with the
 * raw response and closes this screen. Any message from the server instead sends the driver to
 * HomeActivity.
 */
package com.ralvimex.drive.activity.fuelearnings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.BaseActivity;
import com.ralvimex.drive.activity.HomeActivity;
import com.ralvimex.drive.adapter.FuelNewRequestAdapter;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.FuelNewRequestModel;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverFuelNewRequest extends BaseActivity implements View.OnClickListener, FuelNewRequestAdapter.TripSelectionListener {
    private RecyclerView list;
    private ArrayList<FuelNewRequestModel> dashboardModels;
    private TextView txt_submit,txt_fuelamt;
    private Helper helper;
    /**
     * Holds the model ID values of checked trips, not their trip codes. On submit they are joined
     * with commas, so ["12","15"] is sent as "12,15".
     */
    private ArrayList<String> tripid=new ArrayList<String>();

    /**
     * Static, so every instance shares it, and each onCreate replaces it before sendRequest reads
     * it.
     */
    private static SharedPreference preference;

    @Override
    protected void messageReceived(String message) {
        // Any server message closes this screen and hands the text to HomeActivity under
        // "ServerMsg".
        startActivity(new Intent(this, HomeActivity.class).putExtra("ServerMsg",message));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_driver_fuel_request);
        helper = new Helper(this);
        preference = new SharedPreference(this);
        // initialize must run before addToAdapter because it creates dashboardModels and finds the
        // RecyclerView. Otherwise addToAdapter throws inside its try and the list stays empty.
        initialize();
        onClickOnTouchListners();
        addToAdapter();
    }

    /**
     * Initializes all controls of the Screen
     */
    private void initialize() {
        try {
            txt_fuelamt = (TextView) findViewById(R.id.txt_fuelamt);
            txt_submit =(TextView)findViewById(R.id.txt_submit);
            list = (RecyclerView)findViewById(R.id.listview);
            findViewById(R.id.img_back).setOnClickListener(this);
            dashboardModels = new ArrayList<>();
            // The total starts as the exact string "0". onClick compares against this string, and
            // the trip callbacks parse it as an int.
            txt_fuelamt.setText("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClickOnTouchListners() {
        try {
            txt_submit.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New fuel request trips from the intent are appended in the model then set to Adapter(Recycler View)
     */
    private void addToAdapter() {

        try {
            // If the "NewRequest" extra is absent or not valid JSON, the constructor throws. The
            // catch then leaves the list with no adapter.
            JSONObject response =new JSONObject(getIntent().getStringExtra("NewRequest"));
            JSONArray newrequest = response.getJSONArray("LstNewFuelResponse");
            for (int i = 0; i < newrequest.length(); i++) {
                JSONObject object1 = newrequest.getJSONObject(i);
                FuelNewRequestModel fuelNewRequestModel = new FuelNewRequestModel();
                fuelNewRequestModel.setTripId(object1.getString("TRIPCODE"));
                fuelNewRequestModel.setDate(object1.getString("TRIPDATE"));
                fuelNewRequestModel.setAmount(object1.getString("FUELCHARGES"));
                // ID is read as an int and stored as text, and this value is what tripid later
                // carries. Any malformed entry aborts the loop and the adapter setup, because both
                // share one try.
                fuelNewRequestModel.setId(String.valueOf(object1.getInt("ID")));
                dashboardModels.add(fuelNewRequestModel);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);
            list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            list.setItemAnimator(new DefaultItemAnimator());
            // Passing this as the listener routes the adapter's selection events to onTripselected
            // and onTripUnselected.
            FuelNewRequestAdapter adapter = new FuelNewRequestAdapter(this, dashboardModels,this);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_submit:
                // The total starts as "0", so submit does nothing until a trip is selected.
                if(!txt_fuelamt.getText().toString().equals("0")) {
                    showConfirmation();
                }
                break;
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }

    private void showConfirmation() {
        try {
            View v = View.inflate(this, R.layout.fuelalertconfirmation, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(v);
            TextView txt_yes = (TextView) v.findViewById(R.id.txt_yes);
            TextView txt_cancel = (TextView) v.findViewById(R.id.txt_cancel);
            TextView txt_fuelamt = (TextView) v.findViewById(R.id.txt_fuelamount);
            // The local txt_fuelamt belongs to the dialog and shadows the field, so
            // this.txt_fuelamt reads the screen total. A total of "350" shows as "Fuel Amount:
            // 350".
            txt_fuelamt.setText("Fuel Amount: "+this.txt_fuelamt.getText().toString());
            txt_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // The dialog is dismissed before the request starts, so only the request's
                    // "Please Wait" progress remains on screen.
                    sendRequest();
                }
            });

            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void sendRequest() {

       try {

           JSONObject jsonObject=new JSONObject();
           jsonObject.put("Unitno",preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
           jsonObject.put("DriverId",preference.getDriverDetails("DRIVERMOBILE"));
           // TripIds is built from tripid at send time, so it reflects the selection at the moment
           // Yes is pressed.
           jsonObject.put("TripIds",TextUtils.join(",",tripid));
           jsonObject.put("ShiftID",preference.getDriverDetails("ShiftId"));
           RequestManager requestManager = new RequestManager(this, true, "Please Wait", new ApiResponseInterface() {
               @Override
               public void onResponse(JSONObject responseObject) {
                   // A null response produces no message, and the screen stays as it is.
                   if (responseObject!=null) {
                       try {
                           // Success comes only from the "Status" string of the first
                           // LstGetFuelResponse entry, read by Boolean.parseBoolean. Only "true"
                           // in any letter case counts. A missing array or entry throws and shows
                           // "Try Again Later".
                           if (Boolean.parseBoolean(responseObject.getJSONArray("LstGetFuelResponse").getJSONObject(0).getString("Status"))) {

                               Intent intent =new Intent(DriverFuelNewRequest.this,DriveFuelRequest.class);
                               // The whole response goes on as a string extra. Finishing
                               // afterwards keeps Back from returning to this submitted list.
                               intent.putExtra("Fueldetails",responseObject.toString());
                               startActivity(intent);
                               finish();

                           }else {
                               // On a false status the driver sees the server's top-level
                               // "Response" text, and the selection is kept for another try.
                               Toast.makeText(DriverFuelNewRequest.this, responseObject.getString("Response"), Toast.LENGTH_LONG).show();
                           }
                       }catch (Exception e){
                           try {
                               e.printStackTrace();
                               Toast.makeText(DriverFuelNewRequest.this, "Try Again Later", Toast.LENGTH_LONG).show();
                           }catch (Exception e1){
                               Toast.makeText(DriverFuelNewRequest.this, "Try Again Later", Toast.LENGTH_LONG).show();
                               e1.printStackTrace();
                           }
                       }
                   }
               }
               @Override
               public void onFailure(String errorString) {
                   Toast.makeText(DriverFuelNewRequest.this, "Try Again Later", Toast.LENGTH_LONG).show();
               }
           });
           requestManager.makeRequest("SubmitNewFuelReq", jsonObject);
       }catch (Exception e){
           e.printStackTrace();
       }


    }

    /**
     *
     * @param preference to override abstract class
     */
    @Override
    protected void saveScreenPosition(SharedPreference preference) {
    }

    @Override
    public void onTripselected(String Tripcode,String Amount,String Id) {
        try {
            tripid.add(Id);
            // The running total lives only in the TextView: it is parsed, added to and written
            // back, so "150" plus "200" shows "350". A non-integer Amount throws after the ID is
            // already added, and the total stays unchanged.
            int amt = Integer.parseInt(txt_fuelamt.getText().toString());
            txt_fuelamt.setText(String.valueOf(amt + Integer.parseInt(Amount)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTripUnselected(String Tripcode,String Amount,String Id) {
        try {
            // remove(Object) deletes the first matching ID string. If Amount fails to parse, the
            // ID is gone but the total is not reduced.
            tripid.remove(Id);
            int amt = Integer.parseInt(txt_fuelamt.getText().toString());
           txt_fuelamt.setText(String.valueOf(amt - Integer.parseInt(Amount)));
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without the default back handling.
        finish();
    }
}
