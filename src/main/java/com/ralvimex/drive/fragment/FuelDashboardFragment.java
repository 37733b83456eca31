/*
 * Shows a driver's monthly fuel and earnings summary and opens the detail screens behind it. Once
 * the view exists, the widgets are looked up, three tiles are recolored, five views get this
 * fragment as their click listener, and a FuelDetails request fills the summary texts from the
 * first entry of its list. Each of the four action buttons sends the same three-field body (unit,
 * driver and shift from stored preferences) to its own endpoint. It then checks Status on the
 * first entry of a named array, and either opens a screen carrying the raw response or toasts that
 * entry's Response text. Request and parse errors are caught and printed, mostly with a "Try Again
 * Later" toast.
 */
package com.ralvimex.drive.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.fuelearnings.DriveFuelRequest;
import com.ralvimex.drive.activity.fuelearnings.DriveFuelRequestMonthly;
import com.ralvimex.drive.activity.fuelearnings.DriverFuelMyEarnings;
import com.ralvimex.drive.activity.fuelearnings.DriverFuelNewRequest;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuelDashboardFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout RL_totalTrips, RL_fuelAdvance, RL_fuelBalance;
    private TextView txt_totalearning, txt_nooftrips, txt_fueladvance, txt_vehicleno, txt_balance, txt_fueleligibleamt,
            txt_header;
    private Button txt_viewstatus, txt_fuelrequest, txt_preapprovedfuel;
    private ImageView img_back;
    /**
     * Static, so every instance of this fragment shares one object. Each onViewCreated replaces it
     * with one built on the current activity, and all request bodies read whichever was built
     * last.
     */
    private static SharedPreference preference;
    private Helper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_driverfuelearnings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both must exist before initialize and the summary request, which read them. They are
        // rebuilt on every view creation, so they follow the current activity.
        helper = new Helper(getActivity());
        preference = new SharedPreference(getActivity());
        // Order matters: the listener setup and the summary request both use the views that
        // initialize finds.
        initialize(view);
        onClickOnTouchListners();
        getFuelEarningDetails();
    }

    private void initialize(View view) {
        // A failed cast stops the lookups at that point and leaves the later fields null. The
        // catch only prints, so later steps meet those nulls inside their own catches.
        try {
            txt_totalearning = (TextView) view.findViewById(R.id.txt_totalearning);
            txt_viewstatus = (Button) view.findViewById(R.id.txt_viewstatus);
            txt_fuelrequest = (Button) view.findViewById(R.id.txt_fuelrequest);
            txt_preapprovedfuel = (Button) view.findViewById(R.id.txt_preapproved);
            txt_nooftrips = (TextView) view.findViewById(R.id.txt_nooftrips);
            txt_fueladvance = (TextView) view.findViewById(R.id.txt_fueladvance);
            txt_fueleligibleamt = (TextView) view.findViewById(R.id.txt_fueleligibleamt);
            txt_vehicleno = (TextView) view.findViewById(R.id.txt_vehicleno);
            txt_balance = (TextView) view.findViewById(R.id.txt_balance);
            txt_header = (TextView) view.findViewById(R.id.txt_header);
            img_back = (ImageView) view.findViewById(R.id.img_back);
            RL_fuelBalance = (RelativeLayout) view.findViewById(R.id.RL_fuelBalance);
            RL_fuelAdvance = (RelativeLayout) view.findViewById(R.id.RL_fuelAdvance);
            RL_totalTrips = (RelativeLayout) view.findViewById(R.id.RL_totalTrips);
            // Runs last, after all three tiles have been found.
            setbackgroundColor();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setbackgroundColor() {
        try {
            // All three casts run before any setColor, so if one background is not a
            // GradientDrawable, no tile is recolored.
            GradientDrawable drawable1 = (GradientDrawable) RL_totalTrips.getBackground();
            GradientDrawable drawable2 = (GradientDrawable) RL_fuelAdvance.getBackground();
            GradientDrawable drawable3 = (GradientDrawable) RL_fuelBalance.getBackground();
            drawable1.setColor(getResources().getColor(R.color.fuel_orange));
            drawable2.setColor(getResources().getColor(R.color.fuel_blue));
            drawable3.setColor(getResources().getColor(R.color.fuel_green));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClickOnTouchListners() {
        try {
            // Five views share this listener, and onClick tells them apart by id. A null field
            // throws here and stops the remaining registrations, so this order decides which views
            // still respond.
            txt_totalearning.setOnClickListener(this);
            txt_viewstatus.setOnClickListener(this);
            txt_fuelrequest.setOnClickListener(this);
            txt_preapprovedfuel.setOnClickListener(this);
            img_back.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFuelEarningDetails() {
        try {
            JSONObject object = new JSONObject();
            // The same three fields go into every request in this fragment. If a lookup yields
            // null, org.json's put removes the key instead of storing it, so the body goes without
            // that field.
            object.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
            object.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"));
            object.put("ShiftID", preference.getDriverDetails("ShiftId"));
            // The callbacks call getActivity(), so they need the fragment still attached when the
            // reply arrives; getActivity() returns null once it is detached.
            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null response is ignored and no message is shown.
                    if (response != null) {
                        try {
                            // Length above 5 serves as the not-empty test. An empty object prints
                            // as {} with length 2, so it gets the toast instead of a parse
                            // attempt.
                            if (response.toString().length() > 5) {
                                // The object is turned back into a string here and parsed again
                                // inside setFuelData.
                                setFuelData(response.toString());
                            } else
                                Toast.makeText(getActivity(), "No Fuel Details Available", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // A failure inside setFuelData is caught and reported there, so it
                            // never reaches this catch.
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    // The server's errorString is not shown; the user only sees the generic
                    // message.
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("FuelDetails", object);

        } catch (Exception e) {
            // Reached only if building the body or starting the request throws, and nothing is
            // shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of LstFuelDetailsResponse is read. A missing array, an empty array or
     * a missing key throws, and the exception is printed and a toast is shown. Text views set before the failing
     * key keep their new values, so a partial response gives a partly updated screen.
     */
    private void setFuelData(String fuelDetails) {
        try {
            JSONObject object = new JSONObject(fuelDetails);
            // Repeats the length test on the reparsed object, so input that passed the check in
            // the callback passes here too.
            if (object.toString().length() > 5) {
                JSONArray array = object.getJSONArray("LstFuelDetailsResponse");
                JSONObject jsonObject = array.getJSONObject(0);
                txt_fueleligibleamt.setText(jsonObject.getString("FuelEligibleAmount"));
                // Wrapped in u tags so the total appears underlined. This view is also registered
                // for clicks and opens the earnings screen.
                txt_totalearning.setText(Html.fromHtml("<u>" + jsonObject.getString("TotalEarnings") + "</u>"));
                txt_nooftrips.setText(jsonObject.getString("NoofTrips"));
                txt_fueladvance.setText(jsonObject.getString("FuelAdvance"));
                txt_vehicleno.setText(jsonObject.getString("Vehicleno"));
                txt_balance.setText(jsonObject.getString("Balance"));
                // The header text is replaced by the response's Month value.
                txt_header.setText(jsonObject.getString("Month"));
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The four action ids below start work and the back arrow goes back. Any other registered
        // view that is clicked does nothing here.
        switch (v.getId()) {
            case R.id.img_back:
                // Hands off to the host activity's back handling instead of removing the fragment
                // directly.
                getActivity().onBackPressed();
                break;
            case R.id.txt_fuelrequest:
                getNewRequest();
                break;
            case R.id.txt_preapproved:
                getPreApprovedFuel();
                break;
            case R.id.txt_totalearning:
                getMyEarnings();
                break;
            case R.id.txt_viewstatus:
                getFuelStatus();
                break;
        }
    }

    /**
     * Asks FuelEarningsList for month-wise earnings. Only the first EarningsListMonthWise entry's
     * Status decides between opening the earnings screen and toasting that entry's Response text.
     * A missing array, an empty array or a missing key throws and ends in the generic toast.
     */
    private void getMyEarnings() {
        try {
            JSONObject object = new JSONObject();
            object.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
            object.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"));
            object.put("ShiftID", preference.getDriverDetails("ShiftId"));
            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            JSONArray responseArray = response.getJSONArray("EarningsListMonthWise");
                            JSONObject object = responseArray.getJSONObject(0);
                            // getBoolean also accepts the strings true and false, so a Status sent
                            // as text still works; any other value throws into the catch below.
                            if (object.getBoolean("Status")) {
                                // Unlike the other three actions, the full response is handed over
                                // through the package-named preferences file under MyEarnings, not
                                // as an intent extra. apply writes to disk later but updates the
                                // in-memory value at once, so the value is already readable when
                                // the next screen starts.
                                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit()
                                        .putString("MyEarnings", response.toString()).apply();
                                Intent intent = new Intent(getActivity(), DriverFuelMyEarnings.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), object.getString("Response"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("FuelEarningsList", object);

        } catch (Exception e) {
            // Only building the body or starting the request lands here; the failure is printed
            // without a toast.
            e.printStackTrace();
        }
    }

    /**
     * Same flow against GetFuelRequestDetailsMonthly, keyed on LstGetFuelResponseMonthly. The
     * whole response, not just the first entry, goes to DriveFuelRequestMonthly as the
     * NewRequestMonthly extra.
     */
    private void getPreApprovedFuel() {
        try {
            JSONObject object = new JSONObject();
            object.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
            object.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"));
            object.put("ShiftID", preference.getDriverDetails("ShiftId"));
            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            JSONArray responseArray = response.getJSONArray("LstGetFuelResponseMonthly");
                            JSONObject object = responseArray.getJSONObject(0);
                            if (object.getBoolean("Status")) {
                                Intent intent = new Intent(getActivity(), DriveFuelRequestMonthly.class);
                                intent.putExtra("NewRequestMonthly", response.toString());
                                startActivity(intent);
                            } else {
                                // The server's own Response text from the first entry explains why
                                // the screen is not opened.
                                Toast.makeText(getActivity(), object.getString("Response"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("GetFuelRequestDetailsMonthly", object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow against NewFuelRequest and LstNewFuelResponse. On success the raw response travels
     * to DriverFuelNewRequest as the NewRequest extra.
     */
    private void getNewRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
            object.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"));
            object.put("ShiftID", preference.getDriverDetails("ShiftId"));
            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            JSONArray responseArray = response.getJSONArray("LstNewFuelResponse");
                            JSONObject object = responseArray.getJSONObject(0);
                            if (object.getBoolean("Status")) {
                                Intent intent = new Intent(getActivity(), DriverFuelNewRequest.class);
                                intent.putExtra("NewRequest", response.toString());
                                startActivity(intent);
                            } else {
                                // A false Status keeps the user on this screen and shows the
                                // entry's Response string; a missing Response key throws into the
                                // catch and the generic toast appears instead.
                                Toast.makeText(getActivity(), object.getString("Response"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("NewFuelRequest", object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow against GetFuelRequestDetails and LstGetFuelResponse. The raw response goes to
     * DriveFuelRequest under the Fueldetails extra.
     */
    private void getFuelStatus() {
        try {
            JSONObject object = new JSONObject();
            object.put("Unitno", preference.getDeviceDetails("DEVICEIMEI", helper.getIMEINO()));
            object.put("DriverId", preference.getDriverDetails("DRIVERMOBILE"));
            object.put("ShiftID", preference.getDriverDetails("ShiftId"));
            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            JSONArray responseArray = response.getJSONArray("LstGetFuelResponse");
                            JSONObject object = responseArray.getJSONObject(0);
                            if (object.getBoolean("Status")) {
                                Intent intent = new Intent(getActivity(), DriveFuelRequest.class);
                                intent.putExtra("Fueldetails", response.toString());
                                startActivity(intent);
                            } else {
                                // As in the other three actions, only the first array entry is
                                // checked, even when the list holds more.
                                Toast.makeText(getActivity(), object.getString("Response"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("GetFuelRequestDetails", object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
