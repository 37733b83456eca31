/*
 * Runs the driver's discount-request screen: it gets an access token through an OTP exchange,
 * loads the driver's discountable trips into a list, and posts the selected trips as one discount
 * request. Each time the screen resumes, isTokenExpired decides the path. An expired or missing
 * token leads to getOtp, then showOtpDialog, then validateOtp, which stores the new token and
 * calls getClearedTrips; a live token goes straight to getClearedTrips. The apply button reads
 * totals and ids from the adapter, asks for confirmation, and calls postDiscountRequests, which
 * opens the confirmation screen on success. Every network step writes frames to GPRSService.
 */
package com.ralvimex.drive.discounting.ClearForDiscount;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.discounting.Ledger.LedgerActivity;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.AppConstants;
import com.ralvimex.drive.model.ClearedTripModel;
import com.ralvimex.drive.model.DiscountingResponseModel;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.LoggerCustom;
import com.ralvimex.drive.utilities.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds shared state across the async callbacks: the token and driver details sit in
 * SharedPreference under keys such as access_request, token_date, dis_driver_id and VendorId, and
 * mAdapter is replaced on each successful trip load.
 */
public class ClearedForDiscountActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Assigned only in getClearedTrips when the server returns at least one row; the apply
     * button's handler reads selections and totals from it.
     */
    private ClearedForDiscountAdapter mAdapter;
    /**
     * Wraps the device preferences, which hold the OTP client key, the access token and its
     * expiry, the driver id and the vendor id used in every request below.
     */
    private SharedPreference sharedPreferences;
    private Helper helper;
    /**
     * Prefixes for the frames written through GPRSService, so each logged line shows which call
     * (trip list, OTP send, OTP verify, discount post) and which stage (input, url, output, error)
     * it came from.
     */
    private static String tag_cleared_parsingerror="CT_PARSING_ERROR:";
    private static String tag_get_otp_url="Get_Otp_Url";
    private static String tag_get_otp="Get_Otp_";
    private static String tag_verify_otp_url="Ver_Otp_Url";
    private static String tag_verify_otp="Ver_Otp_";
    private static String tag_cleared_in_url="CT_IN_URL:";
    private static String tag_cleared_not_validresponse="CT_NOT_VALID_RESPONSE : NULL";
    private static String tag_cleared_out="CT_OUT:";
    private static String tag_cleared_something_went_wrong="CT_SOMETHINGWENTWRONG:";
    private static String tag_post_discount_out="POSTDISCOUNT_OUT:";
    private static String tag_post_discount_parsingerror="POSTDISCOUNT_PARSING_ERROR:";
    private static String tag_post_discount_not_validresponse="POSTDISCOUNT_NOT_VALID_RESPONSE:";
    private static String tag_post_discount_something_went_wrong="POSTDISCOUNT_SOMETHINGWENTWRONG:";
    private static String tag_post_discount_in="POSTDISCOUNT_IN:";
    private static String tag_post_discount_in_error="POSTDISCOUNT_IN_ERROR:";
    private static String tag_get_otp_in="Get_Otp_In";
    private static String tag_verify_otp_in="Ver_Otp_In";
    private static String tag_get_otp_out="Get_Otp_Out";
    private static String tag_verify_otp_out="Ver_Otp_Out";

    /**
     * loadControlResources must run before anything touches helper or sharedPreferences; the
     * frameDiscountingLogs call just below already needs helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleared_for_discount_lay);
        loadControlResources();
        addonClickListener();
        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2","Discount Request Page Opened");
        gprsService.write(frame);
        LoggerCustom.enableLogging(true);
    }

    /**
     * Runs on first display and again whenever the screen comes back to the foreground, for
     * example after DriverConfirmActivity closes, so the token is rechecked and the trip list
     * reloaded each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When expired, the trip list is loaded only after validateOtp succeeds; otherwise it is
        // fetched at once with the stored token.
        if(isTokenExpired()){
            getOtp();
        }else{
            getClearedTrips();
        }
    }

    /**
     * Binds the back button and the apply button; the apply handler needs mAdapter to have been
     * set by a successful getClearedTrips.
     */
    private void addonClickListener(){
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Selected trip ids, captured now and passed unchanged to postDiscountRequests if
              // the driver confirms.
              final   ArrayList data= mAdapter.getSelectedTrips();
              // The adapter packs its result as "total~corporateId~vendorId"; for example
              // "1500.0~C1~V9" gives total 1500.0, corporate id C1 and vendor id V9.
              String alldata=mAdapter.getTotalAmountandID();
              String totamt =alldata.split("~")[0];
              // A total of 0 means nothing useful was selected, so only a positive amount opens
              // the confirmation dialog; anything else shows the toast.
              float amt=Float.parseFloat(totamt);
              if(amt>0){
                  AlertDialog.Builder builder = new AlertDialog.Builder(ClearedForDiscountActivity.this);
                  builder.setTitle("Discounting");
                  // The dialog cannot be cancelled by tapping outside or by back, so the driver
                  // must pick Yes or No.
                  builder.setMessage("Are you sure want to discount Rs "+totamt+" for selected trips?")
                          .setCancelable(false)
                          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                              // Yes re-reads getTotalAmountandID and splits it again: index 1
                              // becomes the corporate id, index 2 the vendor id, and index 0 the
                              // total passed on to the next screen.
                              public void onClick(DialogInterface dialog, int id) {
                                  //when click on Yes
                                  postDiscountRequests(data,mAdapter.getTotalAmountandID().split("~")[1],  mAdapter.getTotalAmountandID().split("~")[2],mAdapter.getTotalAmountandID().split("~")[0]);

                              }
                          })
                          .setNegativeButton("No", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                  //on CancelClick
                                  dialog.cancel();
                              }
                          });
                  AlertDialog alert11 = builder.create();
                   alert11.show();
              }else{
                  Toast.makeText(ClearedForDiscountActivity.this, "please select the trips", Toast.LENGTH_SHORT).show();
              }

            }
        });
    }

    /**
     * Gets the list view and builds the preference and helper wrappers, which every other method
     * depends on.
     */
    private void loadControlResources(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_request);
        sharedPreferences=new SharedPreference(this);
        helper=new Helper(this);
    }

    /**
     * Treats the token as expired when none is stored, when either date fails to parse, or when
     * the device time is strictly later than the stored expiry. A time equal to the expiry still
     * counts as valid.
     */
    private boolean isTokenExpired(){
        LoggerCustom.i("token_date",sharedPreferences.getDeviceDetails("token_date",""));
        LoggerCustom.i("current_date",helper.currentDateTime());

        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2","Discount Request Token Checking : "+"Expiry Date : "+sharedPreferences.getDeviceDetails("token_date","")+"Current Mobile Date : "+helper.currentDateTime());
        gprsService.write(frame);
        // An empty access_request means no OTP has been verified yet, so the expiry date is not
        // checked at all.
        if(sharedPreferences.getDeviceDetails("access_request","").isEmpty()){
            return true;
        }
        // Both dates must use this exact pattern; token_date is written in this form by
        // validateOtp through LedgerActivity.expiryInDeviceZone, and helper.currentDateTime is
        // parsed with the same formatter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try{
            Date date=sdf.parse(sharedPreferences.getDeviceDetails("token_date",""));
            Date currentDate=sdf.parse(helper.currentDateTime());
            // Example: expiry "2030-01-01 10:00:00" and current "2030-01-01 10:00:01" gives
            // after() true, so a new OTP is requested.
            if(currentDate.after(date)){return true;}else{return false;}
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    // Copy of an OTP request/response for logging, without the OTP and the access token
    private static String maskForLog(JSONObject source){
        // Strips the OTP and the access token from what is logged; used only for verify-OTP input
        // and output.
        try{
            // The copy is rebuilt from the string form, so removing keys here never alters the
            // object that is sent or read afterwards.
            JSONObject copy=new JSONObject(source.toString());
            // Removes only the top-level otp key; a response carries its token under data instead.
            copy.remove("otp");
            JSONObject data=copy.optJSONObject("data");
            if(data!=null){
                data.remove("access_token");
            }
            return copy.toString();
        }catch (JSONException e){
            // If the round trip fails, an empty string is logged rather than the unmasked object.
            return "";
        }
    }

    /**
     * Asks the server to send an OTP to the driver's registered number. The request is signed with
     * the client key DiscClientToken, not the access token, since no valid token exists yet.
     */
    private void getOtp(){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Sending Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        // Unix seconds, used both in the signed string and in the request URL; the two must match,
        // so both build the same path plus "?sent_at=" plus this value.
        long timestamp=System.currentTimeMillis()/1000;
        Map<String,String> trip_headers=new HashMap<>();
        trip_headers.put("x-api-key",sharedPreferences.getDeviceDetails("DiscClientToken",""));
        // The signature covers the relative path with its query, built the same way as the URL
        // passed to otpApi below.
        trip_headers.put("x-signature",helper.generateOtpSignature(AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(timestamp)));
        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2",tag_get_otp_url+AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(timestamp));
        gprsService.write(frame);
        // The body names the driver by dis_driver_id with entity type "driver". If put throws, the
        // request still goes out with whatever was added before the failure.
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("entityUid",sharedPreferences.getDeviceDetails("dis_driver_id",""));
            jsonObject.put("entityType","driver");
            Log.e("sendotp_inp","___"+jsonObject.toString());
            LoggerCustom.i("sendotp_input_",jsonObject.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 2",tag_get_otp_in+jsonObject.toString()));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Both OTP calls share the otpApi endpoint method; only the path passed in decides whether
        // this sends or validates.
        ApiInterface otp_service=ApiClient.getHappyClient(this).create(ApiInterface.class);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        // The relative path string supplies the endpoint, so the URL here must equal the one that
        // was signed.
        Call<JsonObject> call=otp_service.otpApi(trip_headers,AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(timestamp),requestBody);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try{
                    if(response.body()!=null){
                        JSONObject jsonObject=new JSONObject(new Gson().toJson(response.body()));
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_get_otp_out+jsonObject.toString());
                        gprsService.write(frame);
                        // The server answers with a code field; "Ok", in any letter case, means
                        // the OTP was sent and the entry dialog opens. Any other code shows the
                        // error field if present, or else the raw JSON.
                        if(jsonObject.getString("code").equalsIgnoreCase("Ok")){
                            Toast.makeText(ClearedForDiscountActivity.this, "Otp has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                            // The dialog is opened only after this success; from here on the flow
                            // continues in showOtpDialog and validateOtp.
                            showOtpDialog();
                        }else{
                            if(jsonObject.has("error")){
                                Toast.makeText(ClearedForDiscountActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(ClearedForDiscountActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        LoggerCustom.i("sendotp_response_",jsonObject.toString());
                    }else{
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_get_otp+"not_a_valid_response");
                        gprsService.write(frame);
                        Toast.makeText(ClearedForDiscountActivity.this, "Not a valid response", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(ClearedForDiscountActivity.this, "Response parsing error "+e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService=new GPRSService();
                    String frame=helper.frameDiscountingLogs(" 2",tag_get_otp+"Response parsing error:"+e.getMessage());
                    gprsService.write(frame);
                    e.printStackTrace();
                }
            }
            // On a network failure no dialog opens, so the driver must leave and reopen the
            // screen, which triggers onResume, to try again.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_",t.getMessage());
                Toast.makeText(ClearedForDiscountActivity.this, "Something went wrong "+t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService=new GPRSService();
                String frame=helper.frameDiscountingLogs(" 2",tag_get_otp+"Something went wrong "+t.getMessage());
                gprsService.write(frame);
            }
        });
    }

    /**
     * Sends the typed OTP for checking. On success it stores the access token and its expiry, then
     * loads trips. Every failure path reopens the OTP dialog so the driver can try again without
     * asking for a new code.
     */
    private void validateOtp(String otp_value){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Verify Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long timestamp=System.currentTimeMillis()/1000;
        Map<String,String> trip_headers=new HashMap<>();
        trip_headers.put("x-api-key",sharedPreferences.getDeviceDetails("DiscClientToken",""));
        trip_headers.put("x-signature",helper.generateOtpSignature(AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(timestamp)));
        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2",tag_verify_otp_url+AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(timestamp));
        gprsService.write(frame);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("entityUid",sharedPreferences.getDeviceDetails("dis_driver_id",""));
            jsonObject.put("entityType","driver");
            // The OTP travels only in the request body; both log lines below pass through
            // maskForLog so the code is not recorded.
            jsonObject.put("otp",otp_value);
            LoggerCustom.i("verifyotp_input_",maskForLog(jsonObject));
            new GPRSService().write(helper.frameDiscountingLogs(" 2",tag_verify_otp_in+maskForLog(jsonObject)));
        } catch (JSONException e) {
           e.printStackTrace();
        }
        ApiInterface validate_Otp_service=ApiClient.getHappyClient(this).create(ApiInterface.class);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        // Same signing rule as getOtp: the validate path with its sent_at query must be identical
        // to the string signed above.
        Call<JsonObject> call=validate_Otp_service.otpApi(trip_headers,AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(timestamp),requestBody);

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try{
                    if(response.body()!=null){
                        JSONObject jsonObject=new JSONObject(new Gson().toJson(response.body()));
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_verify_otp_out+maskForLog(jsonObject));
                        gprsService.write(frame);
                        // On "Ok" the data object must contain access_token and expiry; a missing
                        // key throws into the catch below, which reopens the OTP dialog.
                        if(jsonObject.getString("code").equalsIgnoreCase("Ok")){

                            // data is read back as a string and parsed again because the
                            // Gson-serialized body puts it in as a nested object. The token is
                            // then used as x-api-key by getClearedTrips and postDiscountRequests.
                            sharedPreferences.setDeviceDetails("access_request",new JSONObject(jsonObject.getString("data").toString()).getString("access_token"));
                            // expiry is ISO-8601 with fraction and offset: stored as device-local "yyyy-MM-dd HH:mm:ss"
                            sharedPreferences.setDeviceDetails("token_date",LedgerActivity.expiryInDeviceZone(new JSONObject(jsonObject.getString("data").toString()).getString("expiry")));
                            // Runs only after both preferences are written, so the trip request
                            // reads the new token.
                            getClearedTrips();
                            LoggerCustom.i("validate_otp_",maskForLog(jsonObject));
                        }else{
                            if(jsonObject.has("error")){
                                Toast.makeText(ClearedForDiscountActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                showOtpDialog();
                            }else{
                                Toast.makeText(ClearedForDiscountActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                                showOtpDialog();
                            }
                        }
                        LoggerCustom.i("verifyotp_response_",maskForLog(jsonObject));
                    }else{
                        showOtpDialog();
                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_verify_otp+"not_a_valid_response");
                        gprsService.write(frame);
                    }
                }catch (Exception e){
                    // Parse errors also reopen the dialog, since no token was stored and the trip
                    // list cannot be loaded.
                    showOtpDialog();
                    GPRSService gprsService=new GPRSService();
                    String frame=helper.frameDiscountingLogs(" 2",tag_verify_otp+"Response parsing error:"+e.getMessage());
                    gprsService.write(frame);
                    Toast.makeText(ClearedForDiscountActivity.this, "Response parsing error "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                // Reopens entry even on a network failure, so the already-sent OTP can be
                // submitted again.
                showOtpDialog();
                LoggerCustom.e("verifyotp_error_",t.getMessage());
                Toast.makeText(ClearedForDiscountActivity.this, "Something went wrong "+t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService=new GPRSService();
                String frame=helper.frameDiscountingLogs(" 2",tag_verify_otp+"Something went wrong "+t.getMessage());
                gprsService.write(frame);
            }
        });
    }

    /**
     * Loads the driver's discountable invoices with the stored access token. It fills the list and
     * shows the apply button when rows exist, and hides both otherwise.
     */
    private void getClearedTrips(){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Loading trip details");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long timestamp=System.currentTimeMillis()/1000;
        Map<String,String> trip_headers=new HashMap<>();
        // The access token from validateOtp is the API key here, and generateDiscountSignature is
        // used instead of the OTP signature.
        trip_headers.put("x-api-key",sharedPreferences.getDeviceDetails("access_request",""));
        // The path is built three times (signature, log and call) from the same parts. Any edit
        // must keep them identical, or the signature will not match the requested URL.
        trip_headers.put("x-signature",helper.generateDiscountSignature(AppConstants.discounting_get_invoice+sharedPreferences.getDeviceDetails("dis_driver_id","")+"/discountable?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(timestamp)));
        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2",tag_cleared_in_url+AppConstants.discounting_get_invoice+sharedPreferences.getDeviceDetails("dis_driver_id","")+"/discountable?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(timestamp));
        gprsService.write(frame);
        ApiInterface getApproved_Trip_service=ApiClient.getHappyClient(this).create(ApiInterface.class);
        // Example: driver id D7 and vendor V9 give the discounting_get_invoice path followed by
        // "D7/discountable?vendorUid=V9&sent_at=" and the seconds value.
        Call<ClearedTripModel> call=getApproved_Trip_service.getApprovedTrips(trip_headers,AppConstants.discounting_get_invoice+sharedPreferences.getDeviceDetails("dis_driver_id","")+"/discountable?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(timestamp));
        call.enqueue(new Callback<ClearedTripModel>() {
            @Override
            public void onResponse(Call<ClearedTripModel> call, Response<ClearedTripModel> response) {
                progress_bar.cancel();
                try{
                    if(response.body()!=null){
                        ClearedTripModel clearedTripModel=response.body();
                        try{
                            Gson g =new Gson();
                            GPRSService gprsService=new GPRSService();
                            String frame=helper.frameDiscountingLogs(" 2",tag_cleared_out+clearedTripModel.getCode());
                            gprsService.write(frame);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // A non-Ok code shows the error text if there is any, otherwise the code
                        // itself; the list and button keep their previous state.
                        if(clearedTripModel.getCode().equalsIgnoreCase("Ok")){
                            // rowCount, not the data list size, decides whether the list is shown.
                            if(clearedTripModel.getRowCount()>0){
                                findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                                // A new adapter replaces the old one on each load, so earlier
                                // selections are dropped whenever the screen resumes.
                                mAdapter = new ClearedForDiscountAdapter(ClearedForDiscountActivity.this,(ArrayList) clearedTripModel.getData());
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                // With no rows, the apply button is hidden so the handler cannot
                                // run against an empty or stale list.
                                findViewById(R.id.btn_apply).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                try{
                                    // The first server message is shown when present; a null or
                                    // empty list, or any error reading it, falls back to the
                                    // generic no-data toast.
                                    if(clearedTripModel.getMessages()!=null && clearedTripModel.getMessages().size()>0){
                                        Toast.makeText(getApplicationContext(), clearedTripModel.getMessages().get(0), Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "No data available for this driver", Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "No data available for this driver", Toast.LENGTH_LONG).show();
                                }

                            }
                        }else{
                            if(clearedTripModel.getError()!=null && clearedTripModel.getError().length()>0){
                                Toast.makeText(getApplicationContext(), clearedTripModel.getError(), Toast.LENGTH_LONG).show();
                                GPRSService gprsService=new GPRSService();
                                String frame=helper.frameDiscountingLogs(" 2",tag_cleared_out+clearedTripModel.getError());
                                gprsService.write(frame);
                            }else{
                                Toast.makeText(getApplicationContext(), clearedTripModel.getCode(), Toast.LENGTH_LONG).show();
                            }
                        }}else{
                        // Null body: nothing in the list changes and only a toast and log frame
                        // are produced.
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_cleared_not_validresponse);
                        gprsService.write(frame);
                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(ClearedForDiscountActivity.this, "Response parsing error "+e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService=new GPRSService();
                    String frame=helper.frameDiscountingLogs(" 2",tag_cleared_parsingerror+e.getMessage());
                    gprsService.write(frame);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ClearedTripModel> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("getClearedTrips_error",t.getMessage());
                Toast.makeText(ClearedForDiscountActivity.this, tag_cleared_something_went_wrong +t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService=new GPRSService();
                String frame=helper.frameDiscountingLogs(" 2",tag_cleared_something_went_wrong+t.getMessage());
                gprsService.write(frame);
            }
        });
    }

    /**
     * Posts one discount request covering all selected invoices. tripids become the invoices
     * array, and totalamt is not sent but forwarded to DriverConfirmActivity.
     */
    private void postDiscountRequests(ArrayList<String> tripids, String corporateid, String vendorid, final String totalamt){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Requesting Discount");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long timestamp=System.currentTimeMillis()/1000;
        Map<String,String> discount_headers=new HashMap<>();
        // Uses the access token, so this call needs a successful OTP validation first; the apply
        // button is reachable only after a trip load, which itself needs a valid token.
        discount_headers.put("x-api-key",sharedPreferences.getDeviceDetails("access_request",""));
        // Same rule as the other calls: signed path and called path must be the same string with
        // the same timestamp.
        discount_headers.put("x-signature",helper.generateDiscountSignature(AppConstants.discounting_post_discount+"?sent_at="+String.valueOf(timestamp)));
        GPRSService gprsService=new GPRSService();
        String frame=helper.frameDiscountingLogs(" 2",AppConstants.discounting_post_discount+"?sent_at="+String.valueOf(timestamp));
        gprsService.write(frame);
        JSONObject postObj=new JSONObject();
        try {
            postObj.put("corporate_uid",corporateid);
            // org.json builds the array from the list, so each trip id becomes one element of
            // invoices.
            postObj.put("invoices",new JSONArray(tripids));
            // requested_at comes from helper.tempcurrentDateTime, a different helper method from
            // the currentDateTime used in the token check.
            postObj.put("requested_at",helper.tempcurrentDateTime());
            postObj.put("requested_by_entity_type","driver");
            postObj.put("requested_by_entity_uid",sharedPreferences.getDeviceDetails("dis_driver_id",""));
            postObj.put("vendor_uid",vendorid);
            postObj.put("webhook_url","string.com");
            LoggerCustom.i("discount_input_",postObj.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 2",tag_post_discount_in+postObj.toString()));
        } catch (Exception e) {
            new GPRSService().write(helper.frameDiscountingLogs(" 2",tag_post_discount_in_error+e.toString()));
            e.printStackTrace();
        }
        ApiInterface postDiscount_service=ApiClient.getHappyClient(this).create(ApiInterface.class);
        // If building postObj failed partway, the body still contains the fields added before the
        // exception.
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postObj.toString());
        Call<DiscountingResponseModel> call=postDiscount_service.postDiscount(discount_headers,AppConstants.discounting_post_discount+"?sent_at="+String.valueOf(timestamp),requestBody);
        call.enqueue(new retrofit2.Callback<DiscountingResponseModel>() {
            @Override
            public void onResponse(Call<DiscountingResponseModel> call, Response<DiscountingResponseModel> response) {
                progress_bar.cancel();
                try{
                    if(response.body()!=null){
                        DiscountingResponseModel discountingResponseModel=response.body();
                        try{
                            Gson g =new Gson();
                            // Serializes only the data part to log it; a failure here is swallowed
                            // so it cannot block the code handling below.
                            JSONArray jsonArray=new JSONArray(g.toJson(discountingResponseModel.getData()));
                            GPRSService gprsService=new GPRSService();
                            String frame=helper.frameDiscountingLogs(" 2",tag_post_discount_out+jsonArray.toString());
                            gprsService.write(frame);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Only "ok" (any case) moves on. "400" shows the server error, and any
                        // other code produces no message beyond the output frame logged above.
                        if(discountingResponseModel.getCode().equalsIgnoreCase("ok")){
                            // The whole response model travels as an intent extra, so it must stay
                            // Serializable or Parcelable; the confirmed total goes with it as a
                            // string.
                            Intent intent=new Intent(ClearedForDiscountActivity.this, DriverConfirmActivity.class);
                            intent.putExtra("discountingResponseModel",discountingResponseModel);
                            intent.putExtra("TotalAmount",totalamt);
                            startActivity(intent);
                        }else if(discountingResponseModel.getCode().equalsIgnoreCase("400")){
                            Toast.makeText(ClearedForDiscountActivity.this, discountingResponseModel.getError(), Toast.LENGTH_LONG).show();
                            GPRSService gprsService=new GPRSService();
                            String frame=helper.frameDiscountingLogs(" 2",tag_post_discount_out+discountingResponseModel.getError());
                            gprsService.write(frame);
                        }
                    }else{
                        showOtpDialog();
                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();
                        GPRSService gprsService=new GPRSService();
                        String frame=helper.frameDiscountingLogs(" 2",tag_post_discount_not_validresponse);
                        gprsService.write(frame);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ClearedForDiscountActivity.this, "Response parsing error "+e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService=new GPRSService();
                    String frame=helper.frameDiscountingLogs(" 2",tag_post_discount_parsingerror+e.getMessage());
                    gprsService.write(frame);
                }
            }

            // The progress dialog is closed first so the screen is usable after a network failure;
            // nothing is retried automatically.
            @Override
            public void onFailure(Call<DiscountingResponseModel> call, Throwable t) {
                progress_bar.cancel();
                Log.e("postdiscount_error",""+t.getMessage());
                LoggerCustom.e("postdiscount_error",t.getMessage());
                Toast.makeText(ClearedForDiscountActivity.this, "Something went wrong "+t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService=new GPRSService();
                String frame=helper.frameDiscountingLogs(" 2",tag_post_discount_something_went_wrong+t.getMessage());
                gprsService.write(frame);
            }
        });
    }

    /**
     * Shows the OTP entry dialog and passes a non-blank value to validateOtp. Inflation or view
     * lookup errors are caught and only printed, so no dialog appears in that case.
     */
    private void showOtpDialog(){
        try{
           View dialogLayout = View.inflate(this, R.layout.dialog_crnalert, null);
            final AlertDialog  alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(dialogLayout);
            // Cancelable, so the driver can close it with back; then no validation happens until
            // the screen resumes and the token check runs again.
            alertDialog.setCancelable(true);
            alertDialog.show();
            // The input field and OK button come from the shared alert layout, looked up by their
            // ids in that layout.
            final EditText txt_crn=(EditText)dialogLayout.findViewById(R.id.txt_crnvalue);
            Button btn_dismiss=(Button)dialogLayout.findViewById(R.id.btn_ok);
            btn_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected. Otherwise the trimmed text is
                    // sent as the OTP.
                    if(txt_crn.getText().toString().trim().length()>0){
                        // Dismissed before the request starts, because every failure path in
                        // validateOtp opens a new dialog rather than reusing this one.
                        alertDialog.dismiss();
                        validateOtp(txt_crn.getText().toString().trim());
                    }else{
                        Toast.makeText(getApplicationContext(), "Please enter a valid OTP", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

}
