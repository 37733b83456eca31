/*
 * Shows the driver's earnings as monthly rows filtered by service type, and opens a month's detail
 * screen when a row is tapped. Once the view exists, getFuelEarningDetails sends a
 * DriverEarningsList request. addToAdapter then parses earnList, gathers the distinct service
 * types into jobTypeList, takes the first row's type as selectedJobtype and calls filterResults,
 * which rebuilds the adapter over the matching rows only. The filter dialog reads jobTypeList and
 * writes selectedJobtype, and onClick sends that same selectedJobtype, so the detail request
 * follows the active filter.
 */
package com.ralvimex.drive.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.earnings.DriveMonthlyEarnings;
import com.ralvimex.drive.adapter.FuelMyEarningsAdapter;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.FuelMyEarningsModel;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to every adapter it builds as the row click listener, so taps on any row, filtered
 * or not, reach onClick.
 */
public class MyEarningsFragment extends Fragment implements FuelMyEarningsAdapter.MyEarningsonClickListener {

    private RecyclerView list_myEarnings;
    /**
     * Holds every parsed row of the latest response; it is replaced on each successful fetch and
     * is the source that filterResults scans.
     */
    private ArrayList<FuelMyEarningsModel> myEarningsdata;
    /**
     * Reused across filters: it is cleared and refilled in place, then wrapped in a new adapter
     * each time.
     */
    private ArrayList<FuelMyEarningsModel> myFiltereddata;
    private FuelMyEarningsAdapter myEarningsAdapter;
    private TextView txt_NoRequest;
    private Helper helper;
    private SharedPreference preference;
    /**
     * Distinct service types in the order they first appear in the response; it stays empty until
     * a response with a true Status arrives.
     */
    private List<String> jobTypeList = new ArrayList<>();
    /**
     * selectedJobtype is the active filter and also the job type sent with the monthly detail
     * request; it starts empty and is reset to the first row's type on every successful fetch.
     */
    private String selectedJobtype = "", jobType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_earnings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in addToAdapter so that filterResults can always clear it, even
        // before the first response.
        myFiltereddata = new ArrayList<>();
        list_myEarnings = view.findViewById(R.id.list_myEarnings);
        txt_NoRequest = view.findViewById(R.id.txt_noRequest);
        helper = new Helper(getActivity());

        preference = new SharedPreference(getActivity());

        // When the stored flag is set, only the amount header view is hidden; the rows the adapter
        // builds are not touched here.
        if (preference.getBoolean("AMOUNTHIDESTATUS", false)) {
            view.findViewById(R.id.txt_Amount).setVisibility(View.GONE);
        }

        // The filter opens only after jobTypeList has been filled by a successful response; before
        // that, getJobType returns without showing anything.
        view.findViewById(R.id.lay_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getJobType();
            }
        });

        // Retry repeats the whole list request, which also resets the filter to the first row's
        // service type.
        view.findViewById(R.id.txt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFuelEarningDetails();
            }
        });

        // The first fetch runs as soon as the views are bound, because addToAdapter and the
        // failure handler depend on those views.
        getFuelEarningDetails();

    }

    /**
     * Builds a dialog with one radio button per service type in jobTypeList, marks the active one,
     * and on selection applies the filter and closes.
     */
    private void getJobType() {
        final Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = null;
        if (window != null) {
            wlp = window.getAttributes();
        }
        // Places the dialog at the top end of the window, offset 10 down, and clears the dim flag
        // so the list behind stays fully visible.
        if (wlp != null) {
            wlp.gravity = Gravity.END | Gravity.TOP;
            wlp.y = 10;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);

        // With no service types loaded yet, the method returns before show(), so the dialog is
        // built but never displayed.
        if (jobTypeList.size() == 0) {
            return;
        }

        for (int i = 0; i < jobTypeList.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setPadding(15, 15, 15, 15);
            // A button starts checked when the current selection equals its label, so the dialog
            // reopens with the active filter marked.
            if (selectedJobtype.length() > 0) {
                if (selectedJobtype.equals(jobTypeList.get(i))) {
                    radioButton.setChecked(true);
                }
            }
            radioButton.setText(jobTypeList.get(i));
            radioButton.setTextSize(16);
            radioGroup.addView(radioButton);
        }

        // The listener is set after the pre-checked button has been added, so marking the current
        // filter does not itself fire a new filter.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // The group reports only the checked view's id, so the buttons are scanned to find
                // that id and read back its label.
                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) rg.getChildAt(i);
                    if (btn.getId() == checkedId) {
                        selectedJobtype = btn.getText().toString();
                        jobType = btn.getText().toString();
                        filterResults(jobType);
                        dialog.dismiss();
                        return;
                    }

                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the list request; success goes to addToAdapter, and failure shows the retry control
     * and the error text.
     */
    private void getFuelEarningDetails() {

        try {

            JSONObject request = new JSONObject();

            // The command string comes from Helper and is sent under the key "cmd" in the request
            // body.
            request.put("cmd", helper.getMyEarnings());

            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            addToAdapter(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    // The callback can arrive after the fragment has left its activity, so it
                    // stops here instead of touching views or showing a toast.
                    if (getActivity() == null) {
                        return;
                    }
                    // The retry view is looked up through the activity, so it must be part of the
                    // activity's current view hierarchy.
                    getActivity().findViewById(R.id.txt_retry).setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                }
            }).makeRequest("DriverEarningsList", request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses earnList into models, gathers the distinct service types, shows the list and then
     * narrows it to the first row's type; any parse error is printed and leaves the views as they
     * were.
     */
    private void addToAdapter(String output) {
        try {

            myEarningsdata = new ArrayList<>();
            JSONArray earnings = new JSONObject(output).getJSONArray("earnList");
            jobTypeList.clear();
            // Only the first entry's Status decides between list and empty message; an empty
            // earnList throws at getJSONObject(0) and ends in the catch below.
            if (earnings.getJSONObject(0).getBoolean("Status")) {
                list_myEarnings.setVisibility(View.VISIBLE);
                txt_NoRequest.setVisibility(View.GONE);
                getActivity().findViewById(R.id.txt_retry).setVisibility(View.GONE);
                for (int i = 0; i < earnings.length(); i++) {
                    JSONObject earn = earnings.getJSONObject(i);
                    // Keeps one entry per type in arrival order; for example, rows of types A, A,
                    // B give jobTypeList [A, B].
                    if (jobTypeList.indexOf(earn.getString("ServiceType")) < 0) {
                        jobTypeList.add(earn.getString("ServiceType"));
                    }

                    // For that example, selectedJobtype becomes A, so filterResults then shows
                    // only the two A rows.
                    if (i == 0) {
                        selectedJobtype = earn.getString("ServiceType");
                    }


                    FuelMyEarningsModel myEarningsModel = new FuelMyEarningsModel();

                    myEarningsModel.setMonthName(earn.getString("MonthName"));
                    myEarningsModel.setTotalAmount(earn.getString("TotalAmount"));
                    myEarningsModel.setTotalTrips(earn.getString("NoofTrips"));
                    myEarningsModel.setMonth(earn.getInt("Month"));
                    myEarningsModel.setYear(earn.getInt("Year"));
                    myEarningsModel.setJobType(earn.getString("ServiceType"));
                    myEarningsdata.add(myEarningsModel);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                list_myEarnings.setLayoutManager(layoutManager);
                list_myEarnings.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                list_myEarnings.setItemAnimator(new DefaultItemAnimator());
                // This adapter over all rows is replaced almost at once by the filtered adapter in
                // filterResults.
                myEarningsAdapter = new FuelMyEarningsAdapter(getActivity(), myEarningsdata, this);
                list_myEarnings.setAdapter(myEarningsAdapter);
                filterResults(selectedJobtype);
            } else {
                // A false Status hides the list, shows the empty message and hides retry, because
                // the request itself did succeed.
                list_myEarnings.setVisibility(View.GONE);
                txt_NoRequest.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.txt_retry).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only rows whose job type equals the given type, and falls back to the empty
     * message when none match.
     */
    private void filterResults(String jobtype) {
        try {

            // Copies only month name, amount, trips, month and year, in the same order as
            // myEarningsdata.
            myFiltereddata.clear();
            for (int i = 0; i < myEarningsdata.size(); i++) {
                // Exact match, so rows of other service types are not kept.
                if (jobtype.equals(myEarningsdata.get(i).getJobType())) {
                    FuelMyEarningsModel myEarningsModel = new FuelMyEarningsModel();
                    myEarningsModel.setMonthName(myEarningsdata.get(i).getMonthName());
                    myEarningsModel.setTotalAmount(myEarningsdata.get(i).getTotalAmount());
                    myEarningsModel.setTotalTrips(myEarningsdata.get(i).getTotalTrips());
                    myEarningsModel.setMonth(myEarningsdata.get(i).getMonth());
                    myEarningsModel.setYear(myEarningsdata.get(i).getYear());
                    myFiltereddata.add(myEarningsModel);
                }
            }

            // A new adapter is set rather than notifying the old one; with zero matches the list
            // is hidden and the empty message shown.
            if (myFiltereddata.size() > 0) {
                myEarningsAdapter = new FuelMyEarningsAdapter(getActivity(), myFiltereddata, this);
                list_myEarnings.setAdapter(myEarningsAdapter);
                list_myEarnings.setVisibility(View.VISIBLE);
                txt_NoRequest.setVisibility(View.GONE);
            } else {
                list_myEarnings.setVisibility(View.GONE);
                txt_NoRequest.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter with the tapped row's month and year; fetches that month's detail for
     * the active service type and opens DriveMonthlyEarnings when the first Monthlyearns entry has
     * a true Status.
     */
    @Override
    public void onClick(String totaltrips, String totalamount, final int month, final int year, final String monthname) {
        try {

            JSONObject request = new JSONObject();

            // Sends selectedJobtype rather than a value from the row, so the request matches the
            // filter currently applied.
            request.put("cmd", helper.getMyMonthlyEarnings(month, year, selectedJobtype));


            new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response != null) {
                        try {
                            if (response.getJSONArray("Monthlyearns").getJSONObject(0).getBoolean("Status")) {
                                // The full response, the month name, month, year and job type are
                                // all written to the Earnings preferences before the activity is
                                // started.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Earnings", Context.MODE_PRIVATE).edit();
                                editor.putString("MonthlyEarnings", response.toString()).apply();
                                editor.putString("MonthName", monthname).apply();
                                editor.putInt("Month", month).apply();
                                editor.putInt("Year", year).apply();
                                editor.putString("SELECTEDJOBTYPE", selectedJobtype).apply();
                                Intent gotoMonthlyEarnings = new Intent(getActivity(), DriveMonthlyEarnings.class);
                                startActivity(gotoMonthlyEarnings);
                            } else {
                                // When Status is false, the server's Response text is shown, and
                                // no navigation happens.
                                Toast.makeText(getActivity(), response.getString("Response"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errorString) {
                    // A detached fragment gets no toast; otherwise a fixed message is shown
                    // instead of the error string.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Try Again Later", Toast.LENGTH_LONG).show();
                }
            }).makeRequest("DriverMonthWiseEarnings", request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
