/*
 * Shows the fare receipt once a trip has ended. Job types 2, 3 and 6 fill its views from a saved
 * trip response and the trip-end response, while other job types use taxi trip details saved in
 * preferences. Five seconds after creation it polls getTripPaymentDetails, refreshing the totals
 * and polling again while the amount to collect still equals the figure first shown. The finish
 * button posts a job-status or street-payment update, and processResponse then adds the trip to
 * the shift totals (job types 4 and 5) or opens the rating or home screen. The print button finds,
 * pairs or discovers a Bluetooth printer, connects on a worker thread and writes a text receipt
 * built from the fields that initializeValues and the poll filled in.
 */
package com.ralvimex.drive.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorralin.rydecaptain.R;
import com.lorralin.tracking.module.TrackingProviderImpl;
import com.ralvimex.drive.activity.tracking.RbTracker;
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.model.RACTripDetails;
import com.ralvimex.drive.model.ShiftDetails;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.UnicodeFormatter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TripReceipt is displayed after completing(dropping off) the customer.
 * Receipt will outline a detailed breakup of final trip charges for driver and customer.
 *
 */
public class TripReceipt extends BaseActivity {
    private TextView droplocation, pickuplocation, txtdroptime, txtpicktime,
            txt_Messagedetails, txtpaidonline, txttotalFare, txtcashcollected, txtpickupdate, txtdropdate,
            txttotalDuration, txttriptotal, txtextrafare, txtnightcharges,
            txttotalDistance, tvCallSupport;
    private TextView txtbookingGst;
    private TextView txtplatformFee;
    private TextView txtWaitingCharges, tv_ExtraTimeCharges;
    private Helper helper;
    private ProgressDialog progressDialog;
    private SharedPreference preference;
    private ImageView imageView7;
    /**
     * Created in startConnecting on the thread that calls it, which here is the UI thread, so the
     * worker thread can post toasts and sendData back to the UI.
     */
    Handler mHandler;
    /**
     * Printer chosen from the bonded devices; nothing here clears it, so once it is set later
     * prints reuse it and skip the search.
     */
    BluetoothDevice mmDevice;
    /**
     * Closed before each new connection and again in onDestroy.
     */
    BluetoothSocket mmSocket;
    //bluetooth Connect
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Last device found during discovery whose name matched; bonding is requested on it when
     * discovery finishes.
     */
    BluetoothDevice scanneddevice;
    /**
     * Output stream of the connected socket, set in startConnecting and written only by sendData.
     */
    OutputStream mmOutputStream;
    /**
     * Receipt values read by sendData. They start as "NA", so a receipt printed before
     * initializeValues or the poll sets them shows "NA". oldAmt holds the amount to pay first
     * shown, and it stays "0" when the billing type shows a zero fare. retryPayment keeps polling
     * only while the polled amount equals it.
     */
    private String totaldistance = "NA",extraTimeTravelled = "",tripstarttime = "NA", tripendtime = "NA",
            amounttopay = "NA",oldAmt = "0",baseamount = "NA", sgst = "NA", cgst = "NA", igst = "NA";
    Button btn_checkpayment;
    LinearLayout ll_faredetails, layoutWaitingCharges, layoutExtraTimeCharges;

    /**
     * removeExpenses is called on it in onResume, onStop, onDestroy and in both answers of the
     * payment confirmation dialog.
     */
    private AddExpenseViewModel addExpenseViewModel;

    // added for poll the payment status from server
    private Handler handler;
    /**
     * One runnable serves every poll. Each retryPayment callback re-posts this same object, so
     * onDestroy can drop any pending poll with a single removeCallbacks.
     */
    private Runnable runnable;
    private DatabaseHelper dbhelper;

    @Override
    protected void saveScreenPosition(SharedPreference editor) {
        // Stores this class name under LASTACTIVITY in the editor the base class passes in.
        editor.putString("LASTACTIVITY", getClass().getName());
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. findBT launches it with the enable-Bluetooth request, and a
     * granted result goes straight on to createBluetoothConnection.
     */
    ActivityResultLauncher<Intent> resultLauncherBluetooth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                if (result.getResultCode() == RESULT_OK) {
                    createBluetoothConnection();
                } else {
                    Toast.makeText(TripReceipt.this, "Please enable bluetooth from settings to continue printing..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_receipt);
        dbhelper = new DatabaseHelper(this);
        preference = new SharedPreference(this);
        helper = new Helper(this);
        FirebaseAnalytics.getInstance(this);
        // The trip is over, so location pushing stops here, and the tracking push provider is
        // stopped the same way a few lines below.
        RbTracker.INSTANCE.stopLocationPush(TripReceipt.this);
        // Trip-scoped keys are cleared so the next trip starts from empty values.
        preference.putString("firebase_trip_id", "");
        preference.putBoolean("auditflowcomplete", false);
        preference.putString("imeino", "");

        // Set before the reads that follow. The fare breakdown, the check-payment button, the
        // extra fare rows in initializeValues and the poll's updates all depend on this flag.
        preference.putBoolean("ADDPAYMENTBUTTON", true);
        TrackingProviderImpl.INSTANCE.stopPushProvider(TripReceipt.this);
        addExpenseViewModel = new ViewModelProvider(this).get(AddExpenseViewModel.class);
        addExpenseViewModel.getChargesDetails();
        String intent_tripend_Response = "";

        try {
            Intent intent = getIntent();
            // The extra wins and is saved, so a later launch of this screen without it still reads
            // the last trip-end response from preferences. With neither, an empty string reaches
            // initializeValues and its JSON parse fails there.
            if(intent.getStringExtra("Tripend_response") !=null)
            {
                intent_tripend_Response = intent.getStringExtra("Tripend_response");
                preference.putString("Tripend_response", intent.getStringExtra("Tripend_response"));
            }
            else
            {
                intent_tripend_Response =  preference.getString("Tripend_response", "");
            }
            Log.e("tripend_Response","extrass----->"+intent_tripend_Response);
            // One progress dialog is reused by every Bluetooth step; each step only changes its
            // message and shows it if it is hidden.
            progressDialog = new ProgressDialog(TripReceipt.this);
            Button btn_finish = (Button) findViewById(R.id.btn_finish);
            txttotalFare = (TextView) findViewById(R.id.txt_totalFare);
            droplocation = (TextView) findViewById(R.id.droplocation);
            pickuplocation = (TextView) findViewById(R.id.pickuplocation);

            txtdroptime = (TextView) findViewById(R.id.txt_droptime);
            txtdropdate = (TextView) findViewById(R.id.txt_dropdate);
            txtpicktime = (TextView) findViewById(R.id.txt_pickuptime);
            txtpickupdate = (TextView) findViewById(R.id.txt_pickupdate);
            txttotalDistance = (TextView) findViewById(R.id.txt_totalDistance);
            txttotalDuration = (TextView) findViewById(R.id.txt_totalDuration);
            txttriptotal = (TextView) findViewById(R.id.tv_triptotal);
            txtpaidonline = (TextView) findViewById(R.id.tv_paidonline);
            txtcashcollected = (TextView) findViewById(R.id.tv_cashcollected);
            txtextrafare = (TextView) findViewById(R.id.tv_extrafare);
            txtnightcharges = (TextView) findViewById(R.id.tv_nightcharges);
            tv_ExtraTimeCharges = (TextView) findViewById(R.id.tv_ExtraTimeCharges);
            txtWaitingCharges = (TextView) findViewById(R.id.tv_waitingcharges);
            txtplatformFee = (TextView) findViewById(R.id.tv_platformFee);
            txtbookingGst = (TextView) findViewById(R.id.tv_bookingGst);
            txt_Messagedetails = (TextView) findViewById(R.id.txt_Messagedetails);
            tvCallSupport = (TextView) findViewById(R.id.tv_call_support);
            imageView7 = (ImageView) findViewById(R.id.imageView7);
            ll_faredetails = (LinearLayout) findViewById(R.id.ll_faredetails);
            layoutWaitingCharges = findViewById(R.id.layoutWaitingCharges);
            layoutExtraTimeCharges = findViewById(R.id.layoutExtraTimeCharges);
            btn_checkpayment = (Button) findViewById(R.id.btn_checkpayment);
            // A missing drawable only loses the icons; the catch keeps the rest of the setup
            // running.
            try {
                tvCallSupport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0);
                btn_checkpayment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_refresh_white);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            tvCallSupport.setOnClickListener(v -> {
                // Read at click time, so the number follows the latest activated Remote Config
                // value; an unset key gives an empty string to makeCall.
                String phoneNumber = FirebaseRemoteConfig.getInstance().getString("support_number");
                helper.makeCall(TripReceipt.this, phoneNumber);
            });

            dbhelper.deleteRACTripDetails();

            // Saved trip response JSON. For job types 2, 3 and 6, initializeValues needs both it
            // and the trip-end response.
            String details = preference.getString("RACTRIPRESPONSE", "");

            if (preference.getBoolean("ADDPAYMENTBUTTON", false)) {
                ll_faredetails.setVisibility(View.VISIBLE);
                btn_checkpayment.setVisibility(View.VISIBLE);
            } else {
                ll_faredetails.setVisibility(View.GONE);
                btn_checkpayment.setVisibility(View.GONE);
            }

            findViewById(R.id.btn_print).setOnClickListener(v -> findBT());
            btn_checkpayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets the driver poll at once instead of waiting for the next five-second
                    // tick.
                    retryPayment();
                }
            });

             // Runs only after every view above is bound, since it writes into them.
             initializeValues(details, intent_tripend_Response);

            /**---Finish Trip Button Onclick---***/
            btn_finish.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Routing: with RACDRIVERPAYMENTCONFIRMATION set, a Paid/NotPaid dialog comes
                    // first. Without it, job types 4 and 5 go to finishStreetTrip when
                    // MDTIntegration is off or TRIPPACKET contains "$SUNRACTRIP", and otherwise
                    // straight to endStreetjob("Cash"). All other job types call finishTrip. For
                    // example, job type 5 with MDTIntegration on and a packet without that marker
                    // posts Cash at once.
                    if (preference.getBoolean("RACDRIVERPAYMENTCONFIRMATION", false)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TripReceipt.this);
                        alertDialogBuilder.setTitle("Payment Confirmation");
                        alertDialogBuilder
                                .setMessage("Are you sure the payment has been completed for this trip?")
                                .setPositiveButton("Paid", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int id) {
                                        // Paid clears expenses and asks for wallet or cash before
                                        // any finish request is sent.
                                        addExpenseViewModel.removeExpenses();
                                        showPaymentModeDialog();
                                    }
                                }).setNegativeButton("NotPaid", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // NotPaid skips the mode dialog. Non-street jobs send payment mode
                                // "0", while job types 4 and 5 follow the same routing as the path
                                // without confirmation.
                                dialog.cancel();
                                addExpenseViewModel.removeExpenses();
                                int jobtype = preference.getInt("JOBTYPEVAL", 0);
                                if (jobtype == 4 || jobtype == 5) {
                                    if (preference.getBoolean("MDTIntegration", false) == false) {
                                        finishStreetTrip();
                                    } else if (preference.getBoolean("MDTIntegration", false) && preference.getString("TRIPPACKET", "").contains("$SUNRACTRIP")) {
                                        finishStreetTrip();
                                    } else {
                                        endStreetjob("Cash");
                                    }
                                } else {
                                    finishTripwithPaymentMode("0");
                                }
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        int jobtype = preference.getInt("JOBTYPEVAL", 0);
                        if (jobtype == 4 || jobtype == 5) {
                            if (preference.getBoolean("MDTIntegration", false) == false) {
                                finishStreetTrip();
                            } else if (preference.getBoolean("MDTIntegration", false) && preference.getString("TRIPPACKET", "").contains("$SUNRACTRIP")) {
                                finishStreetTrip();
                            } else {
                                endStreetjob("Cash");
                            }
                        } else {
                            finishTrip();
                        }
                    }
                }
            });

            imageView7.setOnClickListener(v -> {
                showPopupForExtraTime();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so polling is scheduled even when the setup above threw part way.
        scheduleRetryPayment();

    }

    // show popup window for extra time travelled
    private void showPopupForExtraTime() {
        // Fills the popup with extraTimeTravelled. That value is "" until initializeValues reads
        // ExtraTimeTravelled, which gives " Minutes Extra".
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_extra_time_travelled, null, false);

        //instantiate popup window
        PopupWindow popupWindow = new PopupWindow(customView, 400, 100, true);

        //display the popup window
        TextView textView = customView.findViewById(R.id.tv_ExtraTimeTravelled);
        textView.setText(extraTimeTravelled + " Minutes Extra");
        // Showing is posted to the view's queue because showAtLocation needs the anchor attached
        // to a window, and during onCreate it is not yet attached. The popup is 400 by 100 pixels,
        // focusable, and offset by 35 and 450 pixels under TOP gravity.
        findViewById(R.id.tv_ExtraTimeCharges).post(() -> {
            popupWindow.showAtLocation(tv_ExtraTimeCharges, Gravity.TOP, 35, 450);
        });
    }

    /**
     * A one-element array lets the anonymous click listeners assign the choice. It is shared by
     * showPaymentModeDialog ("3"/"2") and finishStreetTrip ("Wallet"/"Cash"). finishStreetTrip
     * clears it before showing its dialog, so a code from the other dialog is never sent there.
     */
    final String[] paymenttype = {null};
    /**
     * Opened only from the Paid button. The wallet row sets code "3" in paymenttype and the cash
     * row sets "2". Submit always dismisses first, so with no choice the toast shows and the
     * driver must press Finish again. Job types 4 and 5 do not use the chosen code: they reach
     * finishStreetTrip, which clears it and asks again, or endStreetjob("Cash").
     */
    private void showPaymentModeDialog() {
        try {
            final Dialog dialog = new Dialog(TripReceipt.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_street_tripfinish);
            dialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // Full width with content height, applied after copying the dialog window's own
            // attributes so its other settings stay.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            LinearLayout LL_paymentwallet = (LinearLayout) dialog.findViewById(R.id.LL_paymentwallet);
            LinearLayout LL_paymentcash = (LinearLayout) dialog.findViewById(R.id.LL_paymentcash);
            Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            RadioButton radio_wallet = (RadioButton) dialog.findViewById(R.id.radio_wallet);
            RadioButton radio_cash = (RadioButton) dialog.findViewById(R.id.radio_cash);
            // No checked-change listeners are attached, so the setChecked calls in the row clicks
            // trigger nothing further.
            radio_wallet.setOnCheckedChangeListener(null);
            radio_cash.setOnCheckedChangeListener(null);
            LL_paymentwallet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    paymenttype[0] = "3";
                    radio_wallet.setChecked(true);
                    radio_cash.setChecked(false);

                }
            });
            LL_paymentcash.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    paymenttype[0] = "2";
                    radio_wallet.setChecked(false);
                    radio_cash.setChecked(true);

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        if (paymenttype[0] != null) {
                            int jobtype = preference.getInt("JOBTYPEVAL", 0);
                            if (jobtype == 4 || jobtype == 5) {
                                if (preference.getBoolean("MDTIntegration", false) == false) {
                                    finishStreetTrip();
                                } else if (preference.getBoolean("MDTIntegration", false) && preference.getString("TRIPPACKET", "").contains("$SUNRACTRIP")) {
                                    finishStreetTrip();
                                } else {
                                    endStreetjob("Cash");
                                }
                            } else {
                                finishTripwithPaymentMode(paymenttype[0]);
                            }
                        } else {
                            Toast.makeText(TripReceipt.this, "Select Payment Mode", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the value in text view
     *
     * @param trip_details received data from ResponsePacket packet
     */
    private void initializeValues(String trip_details, String intent_tripend_Response) {
        // Job types 2, 3 and 6 read fares from the saved trip JSON, whose "Response" is a
        // pipe-delimited packet; all other types read the taxi details saved in preferences. Every
        // failure is caught inside, leaving untouched views and "NA" fields as they were.
        try {
            // Logs the raw saved response before parsing, so it is recorded even when parsing
            // fails.
            new GPRSService().write(helper.frameErrorLogs("ResponsePacket_TripReceipt_" + trip_details));
            if (preference.getInt("JOBTYPEVAL", 0) == 2 || preference.getInt("JOBTYPEVAL", 0) == 3 || preference.getInt("JOBTYPEVAL", 0) == 6) {
                /**---Get Values From Json String----**/
                try {
                    JSONObject jsonObjectRoot = new JSONObject(trip_details);
                    String mempacket = jsonObjectRoot.getString("Response");
                    // Packet positions used: 3 distance, 4 duration, and 10 to 13 for base amount,
                    // SGST, CGST and IGST. For example, "a|b|c|12.4|35|..." gives distance 12.4
                    // and duration 35.
                    String[] boardingpacketarray = mempacket.split("\\|");
                    // The value is not kept, but getString throws when the key is absent, so a
                    // response without LowRatingReasons goes to the Catch3 handler and no fare is
                    // shown.
                    jsonObjectRoot.getString("LowRatingReasons");
                     if(jsonObjectRoot.has("Message"))
                     {
                         txt_Messagedetails.setText(jsonObjectRoot.getString("Message"));
                     }

                     // Must be valid JSON with a "Response" key; otherwise the Catch3 handler runs
                     // before any fare view is set.
                     JSONObject jsonObject = new JSONObject(intent_tripend_Response);
                     String mempacket2 = jsonObject.getString("Response");
                     String[] tripendstringarray = mempacket2.split("\\|");

                    // "1" swaps the waiting-charges row for the extra-time row; any other value
                    // keeps waiting charges.
                    if (jsonObjectRoot.getString("isHourlyRental").equals("1")) {
                        layoutExtraTimeCharges.setVisibility(View.VISIBLE);
                        layoutWaitingCharges.setVisibility(View.GONE);
                    } else {
                        layoutExtraTimeCharges.setVisibility(View.GONE);
                        layoutWaitingCharges.setVisibility(View.VISIBLE);
                    }

                    // With the flag set, this also fills extra-time charges and shows the
                    // extra-time popup. The lines after set the shared fare fields regardless and
                    // add platform fee and booking GST.
                    if (preference.getBoolean("ADDPAYMENTBUTTON", false)) {
                        txttriptotal.setText(getString(R.string.rs, jsonObjectRoot.getString("Totalfare")));
                        txtpaidonline.setText(getString(R.string.rs, jsonObjectRoot.getString("OnlinePayment")));
                        txtcashcollected.setText(getString(R.string.rs, jsonObjectRoot.getString("CashPayment")));
                        txtextrafare.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraKmFare")));
                        txtnightcharges.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraCharges")));
                        txtWaitingCharges.setText(getString(R.string.rs, jsonObjectRoot.getString("WaitingCharges")));
                        tv_ExtraTimeCharges.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraTimeCharges")));
                        extraTimeTravelled = jsonObjectRoot.getString("ExtraTimeTravelled");
                        // notify user of extra time travelled
                        showPopupForExtraTime();
                    }
                    txttriptotal.setText(getString(R.string.rs, jsonObjectRoot.getString("Totalfare")));
                    txtpaidonline.setText(getString(R.string.rs, jsonObjectRoot.getString("OnlinePayment")));
                    txtcashcollected.setText(getString(R.string.rs, jsonObjectRoot.getString("CashPayment")));
                    txtextrafare.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraKmFare")));
                    txtnightcharges.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraCharges")));
                    txtWaitingCharges.setText(getString(R.string.rs, jsonObjectRoot.getString("WaitingCharges")));
                    txtplatformFee.setText(getString(R.string.rs, jsonObjectRoot.getString("platform_fee")));
                    txtbookingGst.setText(getString(R.string.rs, jsonObjectRoot.getString("booking_gst")));

                    // Own try, so a packet with fewer than five fields sends control to the Catch2
                    // handler, skipping the total fare and the fallbacks below.
                    try {
                        totaldistance = boardingpacketarray[3];
                        txttotalDistance.setText("TOTAL DISTANCE : " + boardingpacketarray[3]);
                        txttotalDuration.setText("TOTAL DURATION : " + boardingpacketarray[4]);
                        tripstarttime = jsonObjectRoot.getString("TripStartTime");
                        tripendtime = jsonObjectRoot.getString("TripEndTime");

                        try {
                            // Fields are assigned in order. A packet of 12 fields sets base amount
                            // (index 10) and SGST (index 11), then index 12 throws; CGST and IGST
                            // keep "NA", the error is logged and toasted, and the code carries on.
                            baseamount = boardingpacketarray[10];
                            sgst = boardingpacketarray[11];
                            cgst = boardingpacketarray[12];
                            igst = boardingpacketarray[13];
                        } catch (Exception e) {
                            new GPRSService().write(helper.frameErrorLogs("ResponsePacket_TripReceipt_Catch1_" + e.getMessage()));
                            helper.showToastMsg(e.getMessage());
                            e.printStackTrace();
                        }

                        // Billing type comes from the saved trip packet. "1" shows a zero fare
                        // with the mode-of-pay label and leaves amounttopay and oldAmt untouched.
                        // Any other value makes AmountToBePaid both the shown fare and the
                        // baseline the poll compares against.
                        RACTripDetails details = new RACTripDetails(preference.getString("TRIPPACKET", "").split("\\|"));
                        if (details.getBillingType().equals("1")) {
                            txttotalFare.setText(getString(R.string.rs,"0"));
                            findViewById(R.id.txt_modeofpay).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.txt_modeofpay).setVisibility(View.GONE);
                            txttotalFare.setText(getString(R.string.rs, jsonObjectRoot.getString("AmountToBePaid")));
                            amounttopay = jsonObjectRoot.getString("AmountToBePaid");
                            oldAmt = amounttopay;
                        }

                        // Each fallback fills only a view that is still empty, taking fare and
                        // packet values from the trip-end response; night and waiting charges
                        // still come from the saved response.
                        if (txttotalFare.getText().toString().length() == 0) {
                            txttotalFare.setText("₹ " + jsonObject.getString("AmountToBePaid"));
                        }
                        if (txttotalDistance.getText().toString().length() == 0) {
                            txttotalDistance.setText("TOTAL DISTANCE : " + tripendstringarray[3]);
                        }
                        if (txttotalDuration.getText().toString().length() == 0) {
                            txttotalDuration.setText("TOTAL DURATION : " + tripendstringarray[4]);
                        }
                        if (preference.getBoolean("ADDPAYMENTBUTTON", false)) {
                            if (txttriptotal.getText().toString().length() == 0) {
                                txttriptotal.setText("₹ " + jsonObject.getString("Totalfare"));
                            }
                            if (txtpaidonline.getText().toString().length() == 0) {
                                txtpaidonline.setText("₹ " + jsonObject.getString("OnlinePayment"));
                            }
                            if (txtcashcollected.getText().toString().length() == 0) {
                                txtcashcollected.setText("₹ " + jsonObject.getString("CashPayment"));
                            }
                            if (txtextrafare.getText().toString().length() == 0) {
                                txtextrafare.setText("₹ " + jsonObject.getString("ExtraKmFare"));
                            }
                            if (txtnightcharges.getText().toString().length() == 0) {
                                txtnightcharges.setText("₹ " + jsonObjectRoot.getString("ExtraCharges"));
                            }
                            if (txtWaitingCharges.getText().toString().length() == 0) {
                                txtWaitingCharges.setText("₹ " + jsonObjectRoot.getString("WaitingCharges"));
                            }
                            if (tv_ExtraTimeCharges.getText().toString().length() == 0) {
                                tv_ExtraTimeCharges.setText(getString(R.string.rs, jsonObjectRoot.getString("ExtraTimeCharges")));
                                extraTimeTravelled = jsonObjectRoot.getString("ExtraTimeTravelled");
                            }
                            if (jsonObjectRoot.getString("isHourlyRental").equals("1")) {
                                layoutExtraTimeCharges.setVisibility(View.VISIBLE);
                                layoutWaitingCharges.setVisibility(View.GONE);
                            } else {
                                layoutExtraTimeCharges.setVisibility(View.GONE);
                                layoutWaitingCharges.setVisibility(View.VISIBLE);
                            }
                        }


                        if (preference.getBoolean("ADDPAYMENTBUTTON", false)) {

                            if (txttriptotal.getText().toString().length() == 0) {
                                txttriptotal.setText("₹ " + jsonObject.getString("Totalfare"));
                            }

                            if (txtpaidonline.getText().toString().length() == 0) {
                                txtpaidonline.setText("₹ " + jsonObject.getString("OnlinePayment"));
                            }

                            if (txtcashcollected.getText().toString().length() == 0) {
                                txtcashcollected.setText("₹ " + jsonObject.getString("CashPayment"));
                            }

                            if (txtextrafare.getText().toString().length() == 0) {
                                txtextrafare.setText("₹ " + jsonObject.getString("ExtraKmFare"));
                            }

                            if (txtnightcharges.getText().toString().length() == 0) {
                                txtnightcharges.setText("₹ " + jsonObjectRoot.getString("ExtraCharges"));
                            }

                            if (txtWaitingCharges.getText().toString().length() == 0) {
                                txtWaitingCharges.setText("₹ " + jsonObjectRoot.getString("WaitingCharges"));
                            }

                            if (txtplatformFee.getText().toString().length() == 0) {
                                txtplatformFee.setText("₹ " + jsonObjectRoot.getString("platform_fee"));
                            }
                            if (txtbookingGst.getText().toString().length() == 0) {
                                txtbookingGst.setText("₹ " + jsonObjectRoot.getString("booking_gst"));
                            }

                        }
                    } catch (Exception e) {
                        new GPRSService().write(helper.frameErrorLogs("ResponsePacket_TripReceipt_Catch2_" + e.getMessage()));
                        helper.showToastMsg(e.getMessage());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    try {
                        new GPRSService().write(helper.frameErrorLogs("ResponsePacket_TripReceipt_Catch3_" + e.getMessage()));
                        helper.showToastMsg(e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            } else {
                // Pickup and drop times are split on a space, index 0 shown as date and 1 as time,
                // so "DATE TIME" gives DATE and TIME. A value with no space, such as the "N/A"
                // default, throws at index 1, and the outer catch ends the method with the later
                // views unset.
                pickuplocation.setText(preference.getTaxiTripDetails("TAXIPICKUPLOCATION", "N/A"));
                txtpickupdate.setText(preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A").split("\\ ")[0]);
                txtpicktime.setText(preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A").split("\\ ")[1]);
                droplocation.setText(preference.getTaxiTripDetails("TAXIDROPLOCATION", "N/A"));
                txtdropdate.setText(preference.getTaxiTripDetails("TAXIDROPTIME", "N/A").split("\\ ")[0]);
                txtdroptime.setText(preference.getTaxiTripDetails("TAXIDROPTIME", "N/A").split("\\ ")[1]);
                // Duration comes from getTimeDiffMin on the saved pickup and drop times and is
                // shown with " mins".
                String difference = helper.getTimeDiffMin(preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A"), preference.getTaxiTripDetails("TAXIDROPTIME", "N/A"));
                // The stored fare may carry a "Rs." prefix: "Rs. 250" becomes "250" before
                // formatting, and amounttopay below gets the same value.
                txttotalFare.setText(getString(R.string.rs, preference.getTaxiTripDetails("TAXITOTALFARE", "0").replace("Rs.", "").trim()));
                txttotalDistance.setText("TOTAL DISTANCE : " + preference.getTaxiTripDetails("TAXITOTALKM", "0"));
                txttotalDuration.setText("TOTAL DURATION : " + difference + " mins");
                totaldistance = preference.getTaxiTripDetails("TAXITOTALKM", "0");
                tripstarttime = preference.getTaxiTripDetails("TAXIPICKUPTIME", "N/A").split("\\ ")[1];
                tripendtime = preference.getTaxiTripDetails("TAXIDROPTIME", "N/A").split("\\ ")[1];
                amounttopay = preference.getTaxiTripDetails("TAXITOTALFARE", "0").replace("Rs.", "").trim();

                try {
                    // Defaults to four zeros. The parts fill base amount, SGST, CGST and IGST in
                    // order, so "100|9" sets the first two before index 2 throws, and the rest
                    // keep "NA".
                    String[] tax = preference.getTaxiTripDetails("TAXITAX", "0|0|0|0").split("\\|");
                    if (tax.length > 0) {
                        baseamount = tax[0];
                        sgst = tax[1];
                        cgst = tax[2];
                        igst = tax[3];
                    } else {
                        baseamount = "0";
                        sgst = "0";
                        cgst = "0";
                        igst = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Update JobStatusCMD=10 to the server.
     */
    private void finishTrip() {
        // Sends job status 10 with the current time through UpdateJobStatusV2. Success goes to
        // processResponse; failure only shows a toast and the driver stays here to try again.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("JobStatusCMD", helper.frameJobStatusCommand("10", "0", helper.currentDateTime()));
            new RequestManager(TripReceipt.this, true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    processResponse(response);
                }

                @Override
                public void onFailure(String exception) {
                    showToast(exception);
                }
            }).makeRequest("UpdateJobStatusV2", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Update JobStatusCMD=10 to the server with the given payment mode.
     */
    private void finishTripwithPaymentMode(String paymenttype) {
        // Same request as finishTrip, but the command carries the payment mode: "0" from NotPaid,
        // or "3" or "2" from showPaymentModeDialog.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("JobStatusCMD", helper.frameJobStatusCommandwithPaymentMode("10", "0", helper.currentDateTime(), paymenttype));
            new RequestManager(TripReceipt.this, true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    processResponse(response);
                }

                @Override
                public void onFailure(String exception) {
                    showToast(exception);
                }
            }).makeRequest("UpdateJobStatusV2", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // added for call checkPayment api in loop ,check the payment status if payment not complete
    public void scheduleRetryPayment() {
        // Called once from onCreate, so the handler runs on the UI thread. It only queues the
        // first poll after 5000 ms; later polls are re-posted by retryPayment's callbacks.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                retryPayment();
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    /**
     * getTripPaymentDetails request to server
     */
    private void retryPayment() {
        // Reports job status 9 with the trip id, vendor, vehicle, the position held in
        // GpsdataElements and the request number; "N/A" is sent for a missing trip id or request
        // number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("JobNo", preference.getString("TRIPID", "N/A"));
            jsonObject.put("JobStatus", "9");
            jsonObject.put("VendorId", preference.getDriverDetails("VendorId"));
            jsonObject.put("VendorName", preference.getDriverDetails("VENDORNAME"));
            jsonObject.put("VehicleNo", preference.getDriverDetails("VEHICLENO"));
            jsonObject.put("Lat", GpsdataElements.latitude);
            jsonObject.put("Lon", GpsdataElements.longitude);
            jsonObject.put("RequestNo", preference.getString("MMTREQUESTNO", "N/A"));
            Log.e("RspnsPcket_ChckPaymnt", "request--->" + jsonObject);
            RequestManager request = new RequestManager(TripReceipt.this, false, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    // The mode-of-pay label is hidden on every response, before the flag check.
                    findViewById(R.id.txt_modeofpay).setVisibility(View.GONE);
                    new GPRSService().write(helper.frameErrorLogs("ResponsePacket_CheckPayment_" + response.toString()));
                    if (preference.getBoolean("ADDPAYMENTBUTTON", false)) {
                        try {
                            txttriptotal.setText(getString(R.string.rs, response.getJSONObject("paymentDetails").getString("totalFare")));
                            txtpaidonline.setText(getString(R.string.rs, response.getJSONObject("paymentDetails").getString("onlinePayment")));

                            txttotalFare.setText(getString(R.string.rs, response.getJSONObject("paymentDetails").getString("amountToBeCollected")));
                            amounttopay = response.getJSONObject("paymentDetails").getString("amountToBeCollected");

                            // Polling continues only while the polled amount equals oldAmt. With
                            // oldAmt "250", a reply of 250 re-posts in five seconds and a reply of
                            // 0 ends the loop. Nothing here updates oldAmt, so once the amount
                            // differs only the check-payment button polls again. The isFinishing
                            // check keeps polls from being queued for a closing screen.
                            if ((Double.parseDouble(amounttopay) == Double.parseDouble(oldAmt))) {
                                if (!isFinishing())
                                    handler.postDelayed(runnable, 5000);
                            }
                            // The text is read from paymentDetails, so a Message only at the root
                            // makes getString throw; the catch below logs it and schedules another
                            // poll.
                            if (response.has("Message") || response.getJSONObject("paymentDetails").has("Message")) {
                                txt_Messagedetails.setText(response.getJSONObject("paymentDetails").getString("Message"));
                            }
                        } catch (JSONException e) {
                            new GPRSService().write(helper.frameErrorLogs("CheckPayment_Catch_" + e.getMessage()));
                            if (!isFinishing())
                                handler.postDelayed(runnable, 5000);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String exception) {
                    // A failed request keeps polling every five seconds until the screen finishes.
                    if (!isFinishing())
                        handler.postDelayed(runnable, 5000);
                }
            });
            request.makeRequest("getTripPaymentDetails", jsonObject);
        } catch (Exception e) {
            new GPRSService().write(helper.frameErrorLogs("CheckPayment_Catch2_" + e.getMessage()));
            helper.showToastMsg(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Update the ShiftDetails and destroy the Activity and launch another activity.
     *
     * @param jsonObject received any response from server.
     */
    private void processResponse(JSONObject jsonObject) {
        // Reads the shift record asynchronously and does all its work in the completion callback.
        // Job types 4 and 5 add this trip to the taxi shift totals and go home; others go through
        // processIntent.
        try {
            dbhelper.selectShiftDetailsAsync(new DatabaseHelper.DatabaseHandler<ShiftDetails>() {
                @Override
                public void onComplete(boolean success, ShiftDetails data) {

                    int jobtype = preference.getInt("JOBTYPEVAL", 0);
                    if (jobtype == 4 || jobtype == 5) {

                        // Shift counts and totals are stored as strings, so each is parsed, added
                        // to and written back. Count "3" becomes "4", and an 18-minute trip on a
                        // duration of "42.0" gives "60.0".
                        int jobcount = Integer.parseInt(data.getTaxijobcount());
                        jobcount = jobcount + 1;
                        data.setTaxijobcount(String.valueOf(jobcount));

                        float triptotaltimeduration = Float.parseFloat(helper.getTimeDiffMin(preference.getTaxiTripDetails("TAXIPICKUPTIME", "0"), helper.currentDateTime()));
                        triptotaltimeduration = triptotaltimeduration + Float.parseFloat(data.getTaxiduration());
                        data.setTaxiduration(String.valueOf(triptotaltimeduration));

                        // The trip km is lowercased before "km" is removed, so "12 KM" becomes 12,
                        // which added to a stored "30.0" gives "42.0".
                        float triptotaltimedistance = Float.parseFloat(preference.getTaxiTripDetails("TAXITOTALKM", "0").toLowerCase().replace("km", "").trim());
                        data.setTaxijobkm(String.valueOf(triptotaltimedistance + Float.parseFloat(data.getTaxijobkm())));

                        dbhelper.insertShiftDetails(data);

                        // Taxi details are cleared only after the totals above have read pickup
                        // time and km from them.
                        preference.clearTAXITripDetails();
                        preference.putBoolean("TRIPAVAILABLE", false);
                        preference.putBoolean("RACDRIVERPAYMENTCONFIRMATION", false);
                        preference.putString("RACPAYMENTMODE", "");

                        Intent intent = new Intent(TripReceipt.this, HomeActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        processIntent();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch the Another Activity.This method handles the Customer Rating Screen open or Launch Home Activity.
     */
    private void processIntent() {
        // RACRATINGSTATUS sends the driver to customer rating; otherwise the trip flag is cleared
        // and home opens. An exception also falls back to home, so an error still leaves this
        // screen.
        try {
            if (preference.getBoolean("RACRATINGSTATUS", false)) {
                Intent intent = new Intent(TripReceipt.this, CustomerRating.class);
                startActivity(intent);
                finish();
            } else {
                preference.putBoolean("TRIPAVAILABLE", false);
                Intent intent = new Intent(TripReceipt.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            preference.putBoolean("TRIPAVAILABLE", false);
            Intent intent = new Intent(TripReceipt.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * on resume life cycle method of activity.
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Expenses are cleared on every resume, as well as in onStop and onDestroy.
        addExpenseViewModel.removeExpenses();
        // A new EnableGps is made on each resume and not kept, so whatever it does happens in its
        // constructor.
        new EnableGps(TripReceipt.this);
    }

    /**
     * Messages delivered by the base class are ignored on this screen.
     */
    @Override
    protected void messageReceived(String message) {

    }

    /**
     * Back does nothing, so the driver can leave only through the finish flow.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Wallet/Cash chooser used wherever job types 4 and 5 need a mode. It clears paymenttype first
     * and cannot be dismissed by back or an outside tap, only by its cancel or submit buttons.
     * Submit passes "Wallet" or "Cash" to endStreetjob, or shows a toast if nothing was chosen.
     */
    private void finishStreetTrip() {
        try {
            final Dialog dialog = new Dialog(TripReceipt.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_street_tripfinish_old);
            paymenttype[0] = null;
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            LinearLayout LL_paymentwallet = (LinearLayout) dialog.findViewById(R.id.LL_paymentwallet);
            LinearLayout LL_paymentcash = (LinearLayout) dialog.findViewById(R.id.LL_paymentcash);
            Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            RadioButton radio_wallet = (RadioButton) dialog.findViewById(R.id.radio_wallet);
            RadioButton radio_cash = (RadioButton) dialog.findViewById(R.id.radio_cash);
            radio_wallet.setOnCheckedChangeListener(null);
            radio_cash.setOnCheckedChangeListener(null);
            LL_paymentwallet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    paymenttype[0] = "Wallet";
                    radio_wallet.setChecked(true);
                    radio_cash.setChecked(false);

                }
            });
            LL_paymentcash.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    paymenttype[0] = "Cash";
                    radio_wallet.setChecked(false);
                    radio_cash.setChecked(true);

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        if (paymenttype[0] != null) {
                            endStreetjob(paymenttype[0]);
                        } else {
                            Toast.makeText(TripReceipt.this, "Select Payment Mode", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the street-trip finish with the chosen mode to UpdatePaymentStatus. The reply's
     * Response text is shown before processResponse runs; a reply without it throws inside the
     * try, so processResponse is skipped and the screen stays.
     */
    private void endStreetjob(String paymenttype) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", helper.frameStreetTripfinish(paymenttype));
            new RequestManager(TripReceipt.this, true, "Please Wait..", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        showMsg(response.getString("Response"));
                        processResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String exception) {
                    showToast(exception);
                }
            }).makeRequest("UpdatePaymentStatus", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void findBT() {
        try {
            // Shows progress, then either launches the enable request or goes to
            // createBluetoothConnection when the adapter is already on. The adapter is kept in
            // mBluetoothAdapter for the later steps and for disablebluetooth.
            progressDialog.setMessage("Checking bluetooth connection..");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(TripReceipt.this, "No bluetooth adapter available", Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
            // When Bluetooth is off, the enable request is launched through
            // resultLauncherBluetooth when an app (the system's) resolves it. The toast is shown
            // either way.
            if (!mBluetoothAdapter.isEnabled()) {
                progressDialog.cancel();
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ComponentName componentName = enableBluetooth.resolveActivity(getPackageManager());
                if (componentName != null) {
                    resultLauncherBluetooth.launch(enableBluetooth);
                }
                Toast.makeText(TripReceipt.this, "Enable Bluetooth from settings", Toast.LENGTH_LONG).show();
            } else {
                createBluetoothConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; the Bluetooth enable result arrives through
        // resultLauncherBluetooth instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Searches bonded devices for the printer name, and the first match becomes mmDevice for
     * openBT. Without one, it registers mPairReceiver and mReceiver and starts discovery. A later
     * successful bond calls this method again, which then finds the printer among bonded devices.
     */
    private void createBluetoothConnection() {
        try {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            progressDialog.setMessage("Checking for bluetooth printer...");
            if (!progressDialog.isShowing())
                progressDialog.show();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().contains("Robokits_Bluetooth"))//Note, you will need to change this to match the name of your device
                    {
                        mmDevice = device;
                        break;
                    }
                }
            }
            if (mmDevice != null) {
                progressDialog.setMessage("Bluetooth printer found...Connecting with bluetooth...");
                if (!progressDialog.isShowing())
                    progressDialog.show();
                try {
                    openBT();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                }
            } else {
                progressDialog.setMessage("Scanning for bluetooth printer...");
                // Bond changes go to mPairReceiver and discovery events to mReceiver; both are
                // registered only on this path.
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                registerReceiver(mPairReceiver, filter);
                IntentFilter filter1 = new IntentFilter();
                filter1.addAction(BluetoothDevice.ACTION_FOUND);
                filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter1);
                mBluetoothAdapter.startDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While discovery runs, each found device with a matching, non-null name overwrites
     * scanneddevice, so the last one seen wins. When discovery finishes, bonding is requested on
     * it by invoking createBond through reflection; with no match, the driver is asked to switch
     * on the printer.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    progressDialog.setMessage("Discovering bluetooth device..");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    progressDialog.cancel();

                    try {
                        if (scanneddevice != null && scanneddevice.getName().contains("Robokits_Bluetooth")) {
                            scanneddevice.getClass().getMethod("createBond", (Class[]) null).invoke(scanneddevice, (Object[]) null);

                        } else {
                            Toast.makeText(TripReceipt.this, "Please switch on bluetooth printer..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && device.getName() != null && device.getName().contains("Robokits_Bluetooth")) {
                        scanneddevice = device;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only a change from bonding to bonded continues printing, by calling
     * createBluetoothConnection; losing a bond just shows "Unpaired".
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        showToast("Paired");
                        createBluetoothConnection();
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                        showToast("Unpaired");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStop() {
        addExpenseViewModel.removeExpenses();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addExpenseViewModel.removeExpenses();
        try {
            // stop the payment polling before the bluetooth cleanup, which may throw
            handler.removeCallbacks(runnable);
            // The socket is closed before the adapter is switched off. The receivers are
            // unregistered last; if discovery never ran they were never registered, so
            // unregisterReceiver throws and the catch ends the cleanup.
            if (mmSocket != null) {
                mmSocket.close();
            }
            disablebluetooth();
            unregisterReceiver(mPairReceiver);
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the device's Bluetooth off through the adapter that findBT obtained. When print was
     * never pressed the field is null and this throws into onDestroy's catch.
     */
    private void disablebluetooth() {
        mBluetoothAdapter.disable();
    }

    /**
     * Keeps the progress dialog up and non-cancelable while startConnecting works. Connection
     * errors happen on the worker thread and are reported there, so this catch covers only the
     * setup on this thread.
     */
    void openBT() throws IOException {
        try {
            progressDialog.setMessage("Connecting with printer..");
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing())
                progressDialog.show();
            startConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.cancel();
            Toast.makeText(TripReceipt.this, "Bluetooth not Connected.Please pair with bluetooth printer", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connecting runs on a new thread because BluetoothSocket.connect blocks until it succeeds or
     * fails, and any earlier socket is closed first so only one stays open. Results come back
     * through mHandler: success shows a toast and calls sendData on the UI thread, and failure
     * cancels the progress and asks the driver to pair.
     */
    private void startConnecting() {
        mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
                    if (mmSocket != null) {
                        mmSocket.close();
                    }
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();


                    mmOutputStream = mmSocket.getOutputStream();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TripReceipt.this, "Connected successfully With Bluetooth Printer", Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                            try {
                                sendData();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            Toast.makeText(TripReceipt.this, "Bluetooth not Connected.Please pair with bluetooth printer", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Builds the receipt as fixed-width text lines from the driver details, the trip id and the
     * fields set by initializeValues or the poll. It writes the text with the platform's default
     * charset, then six single bytes through intToByteArray. Any failure, such as a missing or
     * closed stream, restarts the whole flow through findBT.
     */
    void sendData() throws IOException {
        String msg = "";
        try {
            msg = "        " + preference.getDriverDetails("VENDORNAME") + "      \n";
            msg += "\n Cab No:  " + preference.getDriverDetails("VEHICLENO");
            msg += "\n Trip id: " + preference.getString("TRIPID", "NA");
            msg += "\n Trip Start:  " + tripstarttime;
            msg += "\n Trip End:  " + tripendtime;
            msg += "\n Km Travelled:  " + totaldistance;
            msg += "\n--------------------------------";
            msg = msg + "\n";
            // The Total Fare line prints baseamount; the amount due further down prints
            // amounttopay, which the poll may have updated since the screen opened.
            msg += "         Total Fare:   " + baseamount + "\n";
            msg += "         Sgst:         " + sgst + "\n";
            msg += "         Cgst:         " + cgst + "\n";
            msg += "         Igst:         " + igst + "\n\n";
            msg += "         AMOUNT TO PAY:" + amounttopay;
            msg += "\n--------------------------------";
            msg += "\n  Thank you for choosing " + preference.getDriverDetails("VENDORNAME") + "\n";
            msg += "\n     THANK YOU,VISIT AGAIN   \n";
            msg += "\n";
            msg += "---Powered by Acme Fleet---\n";
            msg += "\n";
            msg += "\n\n ";

            mmOutputStream.write(msg.getBytes());
            mmOutputStream.write(intToByteArray(0x1D));
            mmOutputStream.write(intToByteArray(0x68));
            mmOutputStream.write(intToByteArray(0xA2));
            mmOutputStream.write(intToByteArray(0x1D));
            mmOutputStream.write(intToByteArray(0x77));
            mmOutputStream.write(intToByteArray(0x02));
        } catch (Exception e) {
            e.printStackTrace();
            findBT();
        }
    }

    /**
     * Packs value into a four-byte big-endian buffer and returns the last, low-order byte: 0x1D
     * gives 00 00 00 1D and returns 0x1D, and 0x1FF would return 0xFF. Bytes above 0x7F come back
     * negative, so 0xA2 returns -94, and OutputStream.write(int) still sends its low eight bits,
     * 0xA2. Each buffer byte is also printed to standard output.
     */
    public static byte intToByteArray(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Alex  [" + k + "] = " + "0x" + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }
}
