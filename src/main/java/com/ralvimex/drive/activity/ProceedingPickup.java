/*
 * Runs the screen a driver sees while driving to a pickup. onCreate fills the pickup card from the
 * '|'-separated "TRIPPACKET" preference, loads inclusive and exclusive fare charges through
 * AddExpenseViewModel, and sends a Volley GET for stopovers. Tapping submit opens a confirmation
 * popup, then callUpdateJobStatusApi resolves a location and posts an ARRIVED event through
 * UpdateJobStatusViewModel. The response it observes drives performReachedPickup, which opens
 * AuditActivity, ReachedPickup or HomeActivity. Device messages delivered to messageReceived
 * handle job cancellation, trip closure and meter trip start against the trip details parsed in
 * onResume.
 */
package com.ralvimex.drive.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.tracking.RbTracker;
import com.ralvimex.drive.driveraudit.AuditActivity;
import com.ralvimex.drive.farecomponent.adapter.Ex_InclusiveChargesADapter;
import com.ralvimex.drive.farecomponent.data.ChargesType;
import com.ralvimex.drive.farecomponent.data.Ex_InclusiveCharges;
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent;
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel;
import com.ralvimex.drive.fragment.placeholder.PlaceholderContent;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.helper.PopUp;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.interfaces.AppConstants;
import com.ralvimex.drive.jobstatus.JobStatusApiService;
import com.ralvimex.drive.jobstatus.JobStatusEvents;
import com.ralvimex.drive.jobstatus.JobStatusResponse;
import com.ralvimex.drive.jobstatus.ResponseData;
import com.ralvimex.drive.jobstatus.UpdateJobStatusViewModel;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.model.RACTripDetails;
import com.ralvimex.drive.model.StopoverDataModel;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.services.ChatHeadService;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.DateTime;
import com.ralvimex.drive.utilities.DriverAppTagEvents;
import com.ralvimex.drive.utilities.DriverAppTagEventsKt;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.LoginOTpData;
import com.ralvimex.drive.utilities.RydeEventsSetup;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Util;

import in.redbus.networkmodule.RequestPOJO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ProceedingPickup extends BaseActivity implements View.OnClickListener {

    /**
     * Local trip store; its trip record is deleted on force close, cancellation and closure.
     */
    private DatabaseHelper dbHelper;
    /**
     * Parsed once in fetchData during onCreate; the customer call and chat actions read this copy.
     */
    RACTripDetails tripDetails;
    /**
     * Re-parsed from the same preference on every onResume; messageReceived and startNavigation
     * read this copy, so it can reflect a packet updated while the screen was paused.
     */
    RACTripDetails tripdetails;
    private SharedPreference preference;
    private Helper helper;
    WebView chatWebView;
    /**
     * Shared between the observer registered in onCreate and callUpdateJobStatusApi, which pushes
     * each new request into it.
     */
    private UpdateJobStatusViewModel updateJobStatusViewModel;

    private TextView tvCallSupport;
    private AddExpenseViewModel addExpenseViewModel;
    private RecyclerView exclusiveList;
    private CardView exclusiveCard;
    private CardView inclusiveCard;
    private LinearLayout enahancementLayout;
    private RecyclerView inclusivelist;
    /**
     * Held in a field so onDestroy can stop the queue created by showHideStopOver.
     */
    private RequestQueue stopOverQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rac_trip);

        // Obtained before the observer below is attached, so a response is never produced with no
        // listener.
        updateJobStatusViewModel = new ViewModelProvider(this).get(UpdateJobStatusViewModel.class);

        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(ProceedingPickup.this);
        preference = new SharedPreference(ProceedingPickup.this);
        helper = new Helper(ProceedingPickup.this);

        ImageView img_map = findViewById(R.id.staticmap);

        /*Fare Component*/
        enahancementLayout = findViewById(R.id.enahancementLayout);
        exclusiveList = findViewById(R.id.exclusiveList);
        inclusivelist = findViewById(R.id.inclusivelist);
        exclusiveCard = findViewById(R.id.exclusiveCard);
        inclusiveCard = findViewById(R.id.inclusiveCard);


        tvCallSupport = findViewById(R.id.tv_call_support);
        ImageView btnCallSupport = findViewById(R.id.btn_call);
        ImageView btnNavigate = findViewById(R.id.img_navigate);
        Glide.with(ProceedingPickup.this)
                .load(R.drawable.ic_frame_bg_ryde).into(img_map);
        TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.title_proceedingPickup));

        ImageView img_v2 = findViewById(R.id.imageView6);
        ImageView img_v1 = findViewById(R.id.imageView5);
        FloatingActionButton img_chat = findViewById(R.id.fab_chatimage);


        // Only a missing font or drawable is caught here, so the screen still opens with default
        // styling instead of crashing.
        try {
            txtTitle.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_bold));
            tvCallSupport.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_bold));
            tvCallSupport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0);
            btnNavigate.setImageResource(R.mipmap.ic_map_navigate);
            img_v2.setImageResource(R.drawable.ic_vector_3);
            img_v1.setImageResource(R.drawable.ic_vector_2);
            img_chat.setImageResource(R.drawable.sms_chatnew111);
            btnCallSupport.setImageResource(R.drawable.ic_action_call_blue);
            btnCallSupport.setColorFilter(ContextCompat.getColor(this, R.color.Black), android.graphics.PorterDuff.Mode.MULTIPLY);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        addExpenseViewModel = new ViewModelProvider(this).get(AddExpenseViewModel.class);

        // The support number is read from Remote Config at click time, so the most recently
        // activated value is dialled.
        tvCallSupport.setOnClickListener(view -> helper.makeCall(
                ProceedingPickup.this,
                FirebaseRemoteConfig.getInstance().getString("support_number")
        ));

        // Each job status response is handed to performReachedPickup, which decides the next
        // screen.
        updateJobStatusViewModel.getJobStatusResponse().observe(this, jobStatusResponse ->
                performReachedPickup(
                        jobStatusResponse.getResponse()
                )
        );

        // Starts the charges load; the observer below reacts each time the expenses list is
        // emitted.
        addExpenseViewModel.getChargesDetails();
        addExpenseViewModel.getExpenses().observe(
                this,
                expenses -> {
                    // The flag defaults to false, so the enhancement section stays hidden unless
                    // the preference was explicitly set true.
                    if (!preference.getBoolean("FARE_COMPONENT", false)) {
                        enahancementLayout.setVisibility(View.GONE);
                    } else {
                        enahancementLayout.setVisibility(View.VISIBLE);
                    }
                    // A card is shown only when its mapped list has at least one entry; an empty
                    // list hides the card and leaves the list without an adapter.
                    if (FareholderContent.mapinclusiveListofString(expenses).size() > 0) {
                        inclusiveCard.setVisibility(View.VISIBLE);
                        inclusivelist.setAdapter(new Ex_InclusiveChargesADapter(new Ex_InclusiveCharges(ChargesType.INCLUSIVE, FareholderContent.mapinclusiveListofString(expenses))
                        ));
                        inclusivelist.setLayoutManager(new LinearLayoutManager(this));
                        inclusivelist.setHasFixedSize(true);
                    } else {
                        inclusiveCard.setVisibility(View.GONE);
                    }
                    if (FareholderContent.mapexclusiveListofString(expenses).size() > 0) {
                        exclusiveCard.setVisibility(View.VISIBLE);
                        exclusiveList.setAdapter(new Ex_InclusiveChargesADapter(new Ex_InclusiveCharges(ChargesType.EXCLUSIVE, FareholderContent.mapexclusiveListofString(expenses))
                        ));
                        exclusiveList.setLayoutManager(new LinearLayoutManager(this));
                        exclusiveList.setHasFixedSize(true);
                    } else {
                        exclusiveCard.setVisibility(View.GONE);
                    }
                }
        );
        // Writes this screen's device status code on every creation.
        preference.putString("DEVICESTATUS", "3");
        // Must run before any click handler, because onClick reads tripDetails for the customer
        // number and the chat job number.
        fetchData();
        showHideStopOver();
        chatWebView = findViewById(R.id.chat_webview);
        findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_submit)).setText("Reached Pickup");
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.img_navigate).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.fab_chatimage).setOnClickListener(this);

        try {
            // The chat button is shown by default; it is hidden only when "ChatIconShow" was
            // stored as false.
            if (preference.getBoolean("ChatIconShow", true)) {
                findViewById(R.id.fab_chatimage).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fab_chatimage).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the base request with Util, shows a progress dialog, then asks for the current
     * location. On success it uses the fix, or the GpsdataElements coordinates when the fix is
     * null. On failure it either offers a retry for a fake location or falls back to the stored
     * coordinates. Every path that posts sends the same event through JobStatusApiService and the
     * view model. The lambdas return null because the callback type expects a return value.
     */
    private void callUpdateJobStatusApi(final String event) {
        Util util = Util.INSTANCE;
        HashMap<String , Object> jobStatusRequest = util.createJobStatusRequest(this);

        // Each location callback hides this dialog before the request is sent, and
        // performReachedPickup hides it again once a response arrives.
        util.showDialog(ProceedingPickup.this, "Performing Reached Pickup..");
        util.getCurrentLocation(this,
                location -> {
                    jobStatusRequest.put("lat", location != null ? location.getLatitude() : GpsdataElements.latitude);
                    jobStatusRequest.put("lng", location != null ? location.getLongitude() : GpsdataElements.longitude);
                    util.hideDialog(ProceedingPickup.this);
                    RequestPOJO<JobStatusResponse> jobStatusRequestPOJO = JobStatusApiService.INSTANCE
                            .updateJobStatus(this, jobStatusRequest, event);
                    updateJobStatusViewModel.getJobStatusResponse(jobStatusRequestPOJO);
                    return null;
                },
                isFakeLocation -> {
                    util.hideDialog(ProceedingPickup.this);
                    // Retrying re-runs the whole method, so a fresh request map and dialog are
                    // built rather than reusing this one.
                    if (isFakeLocation){
                        showFakeLocationDialog(
                                new BaseActivity.FakeLocationListener() {
                                    @Override
                                    public void onTryAgain() {
                                        callUpdateJobStatusApi(event);
                                    }
                                }
                        );
                    } else {
                        jobStatusRequest.put("lat", GpsdataElements.latitude);
                        jobStatusRequest.put("lng", GpsdataElements.longitude);
                        RequestPOJO<JobStatusResponse> jobStatusRequestPOJO = JobStatusApiService.INSTANCE
                                .updateJobStatus(this, jobStatusRequest, event);
                        updateJobStatusViewModel.getJobStatusResponse(jobStatusRequestPOJO);
                    }
                    return null;
                });
    }

    /**
     * Steps run in a fixed order: hide the dialog, log the analytics event (logged for every
     * response, including failures), check force close, then check status. Force close wins over
     * status: it deletes the trip and returns Home. A false status only shows the server message
     * and keeps the driver on this screen. A true status stores "show_odometer" and then picks the
     * next screen.
     */
    private void performReachedPickup(ResponseData jobStatus) {
        Util.INSTANCE.hideDialog(ProceedingPickup.this);
        callReachedPickupClickedEvents();
        if (jobStatus.getForceCloseStatus()) {
            showToast(jobStatus.getMessage());
            dbHelper.deleteRACTripDetails();
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (!jobStatus.getStatus()) {
            showToast(jobStatus.getMessage());
        } else {
            preference.putBoolean("show_odometer", jobStatus.getShow_odometer());
            // All four conditions must hold to open the audit screen. For example,
            // audit_screen_number 2, booking type "ryd" (the comparison ignores case),
            // driver_audit_flow true and "auditflowcomplete" unset leads to AuditActivity. If any
            // one fails, for example audit_screen_number 1, the else branch opens ReachedPickup.
            if ((int) FirebaseRemoteConfig.getInstance().getLong("audit_screen_number") == 2
                    && jobStatus.getBookingtype_flag().equalsIgnoreCase("RYD")
                    && FirebaseRemoteConfig.getInstance().getBoolean("driver_audit_flow")
                    && !preference.getBoolean("auditflowcomplete", false))
            {
                Intent imageAuditIntent = new Intent(this, AuditActivity.class);
                imageAuditIntent.putExtra("jobid", jobStatus.getBookingId());
                imageAuditIntent.putExtra("bookingtype_flag", jobStatus.getBookingtype_flag());
                imageAuditIntent.putExtra("audit_screen_number", 2);
                startActivity(imageAuditIntent);
                finish();
            } else {
                // Distance tracking starts only on the non-audit path, just before ReachedPickup
                // opens.
                RbTracker
                        .INSTANCE
                        .startDistanceCalculation();
                Intent previousIntent = new Intent(this, ReachedPickup.class);
                startActivity(previousIntent);
                finish();
            }
        }
    }

    /**
     * Requests the stopovers for the stored "MMTREQUESTNO"; when that preference is missing, the
     * base URL is used with nothing appended. The JSON is mapped with Gson, and the stopover list
     * is shown only if it is non-null and non-empty. An empty list, a null result or a network
     * error each hide the list.
     */
    private void showHideStopOver() {
        String url = AppConstants.GET_STOPOVER_DETAILS + preference.getString("MMTREQUESTNO", "");
        JsonObjectRequest stopOverDataRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {
            StopoverDataModel element = new Gson()
                    .fromJson(response.toString(), StopoverDataModel.class);
            if (element != null && element.getStopovers() != null && element.getStopovers().size() > 0) {
                RecyclerView rvStopOvers = findViewById(R.id.rv_stopover);
                findViewById(R.id.rv_stopover).setVisibility(View.VISIBLE);
                rvStopOvers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                StopoverAdapter stopoverAdapter = new StopoverAdapter(element.getStopovers(), this);
                rvStopOvers.setAdapter(stopoverAdapter);
            } else {
                findViewById(R.id.rv_stopover).setVisibility(View.GONE);
            }
        }, error -> {
            findViewById(R.id.rv_stopover).setVisibility(View.GONE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // A new queue is created on each call; the field keeps the latest one so onDestroy can
        // stop it.
        stopOverQueue = Volley.newRequestQueue(this);
        stopOverQueue.add(stopOverDataRequest);
    }

    /**
     * Messages are recognised by substring. Cancel and close must also contain the job number from
     * tripdetails, but meter trip start is handled for any job. Fields are split on '|'; indices 2
     * and 3 become the dialog's first two arguments, and the text after the first '^' is
     * acknowledged. Any exception, such as a message with too few fields, is printed and ends
     * processing at that point, so earlier steps stay applied.
     */
    @Override
    protected void messageReceived(String message) {
        try {
            if (message.contains("JOBCANCEL") && message.contains(tripdetails.getJobNo())) {
                String[] cancel = message.split("\\|");
                showAlertDialog(cancel[2], cancel[3], false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ProceedingPickup.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                }, null);
                // The trip is cleared and marked unavailable right away, before the driver
                // dismisses the dialog, so leaving the screen any other way still leaves no active
                // trip.
                dbHelper.deleteRACTripDetails();
                preference.putBoolean("TRIPAVAILABLE", false);
                GPRSService service = new GPRSService();
                service.write(helper.frameCMDAck(message.split("\\^")[1]));
            } else if (message.contains("SUNRACCLOSETRIP") && message.contains(tripdetails.getJobNo())) {
                String[] cancel = message.split("\\|");
                showAlertDialog(cancel[2], cancel[3], false, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ProceedingPickup.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                }, null);
                dbHelper.deleteRACTripDetails();
                preference.putBoolean("TRIPAVAILABLE", false);
                GPRSService service = new GPRSService();
                service.write(helper.frameCMDAck(message.split("\\^")[1]));
            } else if (message.contains("$SUNMETERTRIPSTART")) {
                GPRSService service = new GPRSService();
                service.write(helper.frameCMDAck(message.split("\\^")[1]));

                String CMD = message.split("\\|")[1]
                        + "|" + message.split("\\|")[2]
                        + "|" + message.split("\\|")[3]
                        + "|" + message.split("\\|")[4]
                        + "|" + message.split("\\|")[5]
                        + "|" + message.split("\\|")[13];
                new GPRSService().write(helper.DriveSendOneSignalResponse("$SUNMETERTRIPSTARTACK", CMD));
                String[] locationStartTrip = message.split("\\|");
                // Degrees-and-minutes text is converted to decimal degrees. The latitude field's
                // first two characters are degrees and the rest is minutes divided by 60, so
                // "1230.00" gives 12 + 30/60 = 12.5. The longitude field drops its first
                // character, then follows the same two-digit-degree rule, so "E7730.00" gives 77 +
                // 30/60 = 77.5.
                String latitude = String.valueOf(Double.parseDouble(locationStartTrip[7].substring(0, 2)) + (Double.parseDouble(locationStartTrip[7].substring(2)) / 60));
                String longitude = String.valueOf(Double.parseDouble(locationStartTrip[8].substring(1).substring(0, 2)) + (Double.parseDouble(locationStartTrip[8].substring(1).substring(2)) / 60));
                // Each value is saved in two places: in preferences and in the trip row for the
                // current job number. Field 13 is stored as the pickup odometer and field 5,
                // converted by DateTime, as the pickup time.
                preference.putString("RACBLATLON", latitude + "," + longitude);
                dbHelper.updateRACTripData("RACBLATLON", latitude + "," + longitude, tripdetails.getJobNo());
                preference.putString("RACPICKUPODOMETER", locationStartTrip[13]);
                preference.putString("RACKPICKUPTIME", DateTime.convertMeterDateTime(locationStartTrip[5]));
                dbHelper.updateRACTripData("RACBVALUE", locationStartTrip[13], tripdetails.getJobNo());
                dbHelper.updateRACTripData("RACBDURATION", DateTime.convertMeterDateTime(locationStartTrip[5]), tripdetails.getJobNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveScreenPosition(SharedPreference preference) {
        preference.putString("LASTACTIVITY", this.getClass().getName());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        // The queue is stopped before the activity is torn down, so a late stopover response does
        // not reach this activity's views after destruction.
        if (stopOverQueue != null) {
            stopOverQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Splits the trip packet on '|' and fills the location, time and customer name views. A
     * missing preference splits to a single empty field, and RACTripDetails receives that array.
     */
    private void fetchData() {
        String outStationDetails = preference.getString("TRIPPACKET", "");
        tripDetails = new RACTripDetails(outStationDetails.split("\\|"));
        TextView txt_location = findViewById(R.id.txt_pickuploc);
        txt_location.setText(tripDetails.getPickupLocation());
        TextView txt_time = findViewById(R.id.txt_pickuptime);
        txt_time.setText(tripDetails.getPickupTime());
        TextView txt_customerName = findViewById(R.id.txt_customerName);
        txt_customerName.setText(tripDetails.getCustomerName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Constructed for its side effect of checking GPS each time the screen resumes.
            new EnableGps(ProceedingPickup.this);
            tripdetails = new RACTripDetails(preference.getString("TRIPPACKET", "").split("\\|"));
            // The floating chat head started by startNavigation is stopped when the driver returns
            // from the maps app.
            boolean isServiceRunning = isMyServiceRunning(ChatHeadService.class);
            if (isServiceRunning) {
                stopService(new Intent(this, ChatHeadService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Call uses the customer mobile from tripDetails, submit asks for confirmation, navigate
        // opens Maps and the chat button requests a rider chat URL.
        switch (view.getId()) {
            case R.id.btn_call:
                helper.makeCall(ProceedingPickup.this, tripDetails.getCustomerMobile());
                break;
            case R.id.btn_submit:
                confirmationPopup();
                break;
            case R.id.img_navigate:
                startNavigation();
                break;
            case R.id.fab_chatimage:
                showChatpage(AppConstants.ChatDriverRequest);
                break;
        }
    }

    /**
     * Sends the job number, driver mobile and IMEI through RequestManager with a progress message.
     * Only status "true" together with response "success" opens DriverToRiderChatPage with the
     * returned chatUrl. Any other reply shows "responseText" when present and otherwise does
     * nothing. A failure shows the error text.
     */
    private void showChatpage(String chatDriverRequest) {
        try {
            JSONObject data = new JSONObject();
            data.put("Jobno", tripDetails.getJobNo());
            data.put("DriverMobileNo", preference.getDriverDetails("DRIVERMOBILE"));
            data.put("IMEINO", helper.getIMEINO());
            RequestManager requestManager = new RequestManager(ProceedingPickup.this, true, "Redirecting driver to rider chat...", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        if (object.optString("status").equalsIgnoreCase("true")) {
                            if (object.optString("response").equalsIgnoreCase("success")) {
                                Intent intent = new Intent(ProceedingPickup.this, DriverToRiderChatPage.class);
                                intent.putExtra("chatUrl", object.optString("chatUrl"));
                                startActivity(intent);
                            } else if (object.has("responseText")) {
                                ShowToast(object.optString("responseText"));
                            }
                        } else {
                            if (object.has("responseText")) {
                                ShowToast(object.optString("responseText"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast(error);
                }
            });
            requestManager.makeRequest(chatDriverRequest, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is skipped while the activity is finishing, so no dialog is attached to a closing
     * window; "Yes" posts the ARRIVED event.
     */
    private void confirmationPopup() {
        if (!isFinishing()) {
            PopUp.showNewAlert(ProceedingPickup.this, R.string.text_reached_location_title, R.string.text_reached_location_msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callUpdateJobStatusApi(JobStatusEvents.ARRIVED);
                }
            }, R.string.btn_yes, R.string.btn_no);
        }
    }


    /**
     * The pickup coordinates are expected as "lat,lon". For example "12.97,77.59" becomes
     * "google.navigation:q=12.97, 77.59", sent to the Google Maps package in a new, cleared task.
     * The chat head service is started first so it floats over Maps. An empty value shows "Invalid
     * Location". Any exception, such as no app handling the intent, is caught and printed.
     */
    private void startNavigation() {
        try {
            String latlon = tripdetails.getPickupLatlon();
            if (latlon.length() > 0) {
                boolean isServiceRunning = isMyServiceRunning(ChatHeadService.class);
                if (!isServiceRunning) {
                    startService(new Intent(this, ChatHeadService.class));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(Locale.US, "google.navigation:q=%s, %s", latlon.split("\\,")[0], latlon.split("\\,")[1])));
                intent.setPackage("com.google.android.apps.maps");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Invalid Location", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the reached-pickup analytics event with operator, vehicle, driver, trip and location
     * values from LoginOTpData and the GPS holders, then passes it to the shared events setup.
     * Both booking and trip type take the same trip-type value.
     */
    private void callReachedPickupClickedEvents() {
        DriverAppTagEvents reachedpickup = DriverAppTagEvents.REACHED_PICKUP_RYDECAPTAIN;
        HashMap<String, String> map = new HashMap<>();
        map.put(RydeEventsSetup.getOperator_Name(), LoginOTpData.getVendorname());
        map.put(RydeEventsSetup.getOperator_ID(), LoginOTpData.getVendorid().toString());
        map.put(RydeEventsSetup.getDrivers_Location(), DriverAppTagEventsKt.getNonNullLatitude() + " " + DriverAppTagEventsKt.getNonNullLongiitude());
        map.put(RydeEventsSetup.getOperator_Email_ID(), LoginOTpData.getVendorEmailid());
        map.put(RydeEventsSetup.getVehicle_number(), LoginOTpData.getVehicleNumber());
        map.put(RydeEventsSetup.getDriver_number(), LoginOTpData.getPhoneNumber());
        map.put(RydeEventsSetup.getOTP_entered(), LoginOTpData.getOtpEntered());
        map.put(RydeEventsSetup.getDuty_mode(), LoginOTpData.getDuty_mode());
        map.put(RydeEventsSetup.getUpcoming_Trip_ID(), LoginOTpData.getRequest_number());
        map.put(RydeEventsSetup.getPickupDate_Time(), LoginOTpData.getRequested_pickuptime());
        map.put(RydeEventsSetup.getBooking_Type(), LoginOTpData.getTypeof_trip());
        map.put(RydeEventsSetup.getTrip_Type(), LoginOTpData.getTypeof_trip());
        map.put(RydeEventsSetup.getCount_of_images_uploaded(), LoginOTpData.getCountofImagesuploaded());
        map.put(RydeEventsSetup.getPICKUP_LATLONG(), GpsdataElements.latitude + " , " + GpsdataElements.longitude);
        map.put(RydeEventsSetup.getTracking_Status(), LoginOTpData.getTrackingStatus());

        reachedpickup.setMaps(map);
        PlaceholderContent.getRydeEventsSetup().passRydeEvents(reachedpickup);
    }


    /**
     * Uses the application context; this is separate from the inherited showToast, which the other
     * paths call.
     */
    private void ShowToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Back does not return to the previous screen: it hides the chat view if it is visible, then
     * always opens Home and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (chatWebView.getVisibility() == View.VISIBLE) {
            chatWebView.setVisibility(View.GONE);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
