/*
 * Shows a driver's discounting history in a list, first getting an access token through a one-time
 * password when the stored one is missing or past its expiry. onCreate binds the views, then
 * either requests the history at once or starts a chain: getOtp, then showOtpDialog, then
 * validateOtp, then getDiscountingHistory. validateOtp stores the access token and its expiry in
 * shared preferences. isTokenExpired reads those values on later visits, and getDiscountingHistory
 * sends the token as the x-api-key header. Each request signs the exact path string it calls, with
 * a seconds timestamp appended, and each step writes a tagged log line through GPRSService.
 * Failures during OTP validation reopen the dialog so the user can try again.
 */
package com.ralvimex.drive.discounting.DiscountingHistory;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.ralvimex.drive.model.DiscountingHistoryModel;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.LoggerCustom;
import com.ralvimex.drive.utilities.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscountHistoryActvity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Helper helper;
    private SharedPreference sharedPreferences;
    private DiscountHistotyAdapter discountRequestAdapter;
    /**
     * Prefixes for the history request's log lines, so the request URL, the response code and each
     * kind of failure can be told apart in the log.
     */
    private static String tag_history_in_url = "HIST_IN_URL:";
    private static String tag_history_out = "HIST_OUT:";

    private static String tag_history_parsingerror = "HIST_PARSING_ERROR:";
    private static String tag_history_something_went_wrong = "HIST_SOMETHINGWENTWRONG:";
    private static String tag_history_not_validresponse="HIST_NOT_VALID_RESPONSE : NULL";


    /**
     * Prefixes for the OTP send and verify log lines; tag_get_otp and tag_verify_otp begin the
     * failure and invalid-response entries.
     */
    private static String tag_get_otp_url="Get_Otp_Url";
    private static String tag_verify_otp_url="Ver_Otp_Url";
    private static String tag_get_otp_in="Get_Otp_In";
    private static String tag_get_otp_out="Get_Otp_Out";
    private static String tag_verify_otp_in="Ver_Otp_In";
    private static String tag_verify_otp_out="Ver_Otp_Out";

    private static String tag_get_otp="Get_Otp_";
    private static String tag_verify_otp="Ver_Otp_";

    /**
     * loadControlResources must run first, because helper is used by the very next log line and by
     * both branches. A missing or expired token starts the OTP flow, which reaches
     * getDiscountingHistory only after a successful validation; otherwise the history is requested
     * straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discounting_history_actvity);
        loadControlResources();
        new GPRSService().write(helper.frameDiscountingLogs(" 4","Discount History Page Opened"));
        if (isTokenExpired()){
            new GPRSService().write(helper.frameDiscountingLogs(" 4","Discount History Token expired"));
            getOtp();
        }else{
            getDiscountingHistory();
        }
    }

    /**
     * Creates helper and sharedPreferences, which every other method reads, and makes the back
     * button behave like the system back action.
     */
    private void loadControlResources() {
        helper=new Helper(this);
        sharedPreferences=new SharedPreference(this);
        recyclerView=findViewById(R.id.recycler_view_discounting);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


    }

    /**
     * Requests the history for the stored dis_driver_id and VendorId, sending the token saved by
     * validateOtp as x-api-key. The path is built as endpoint plus driver id plus
     * ?vendorUid=...&sent_at=seconds. The same string is signed, logged and requested, so changing
     * one copy without the others makes the signature cover a different path from the one called.
     */
    private void getDiscountingHistory() {
        // Not cancelable, so the user cannot dismiss the spinner early; both callbacks cancel it.
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Loading discounting history");
        progress_bar.setCancelable(false);
        progress_bar.show();
        // Seconds rather than milliseconds: a clock reading of 5,432,100 ms gives sent_at 5432.
        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-api-key", sharedPreferences.getDeviceDetails("access_request",""));
        String end_point= AppConstants.discounting_get_discount_history;
        headerMap.put("x-signature", helper.generateDiscountSignature(end_point+sharedPreferences.getDeviceDetails("dis_driver_id","")+"?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(sent_at)));
        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_history_in_url+end_point+sharedPreferences.getDeviceDetails("dis_driver_id","")+"?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(sent_at)));
        ApiInterface client= ApiClient.getHappyClient(DiscountHistoryActvity.this).create(ApiInterface.class);
        client.getDiscountedHistory(headerMap,end_point+sharedPreferences.getDeviceDetails("dis_driver_id","")+"?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&sent_at="+String.valueOf(sent_at)).enqueue(new Callback<DiscountingHistoryModel>() {
            @Override
            public void onResponse(Call<DiscountingHistoryModel> call, Response<DiscountingHistoryModel> response) {
                // Cancelled before any branch runs, so every outcome below, including the
                // parsing-error catch, leaves no spinner behind.
                progress_bar.cancel();
                try {
                    if(response.body()!=null) {
                        DiscountingHistoryModel discountingModel = response.body();
                        try{
                            Gson gson = new Gson();
                            new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_history_out+discountingModel.getCode()));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Only a code of Ok, in any letter case, fills the list. A null code
                        // throws here and is reported through the parsing-error branch.
                        if (discountingModel.getCode().equalsIgnoreCase("Ok")) {
                            // A row count of zero or less shows a message and leaves the
                            // RecyclerView without an adapter.
                            if (discountingModel.getRowCount()>0) {
                                discountRequestAdapter = new DiscountHistotyAdapter(DiscountHistoryActvity.this,discountingModel.getData());
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(discountRequestAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(),"No data available for this driver",Toast.LENGTH_LONG).show();

                            }
                        }
                        else {
                            // Shows the server's error text when there is any; a null or empty
                            // error falls back to showing the code itself.
                            if (discountingModel.getError()!=null&&discountingModel.getError().length()>0){
                                Toast.makeText(getApplicationContext(),discountingModel.getError(),Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(),discountingModel.getCode(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Not a valid response",Toast.LENGTH_LONG).show();
                        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_history_not_validresponse));
                    }
                }
                catch (Exception e){
                    // Any runtime failure while reading the body is reported with its message
                    // instead of escaping the callback.
                    Toast.makeText(DiscountHistoryActvity.this,"Response parsing error "+e.getMessage(),Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_history_parsingerror+e.getMessage()));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DiscountingHistoryModel> call, Throwable t) {
                // Network or conversion failure: the message goes to the local logger and to
                // GPRSService before the toast is shown.
                progress_bar.cancel();
                LoggerCustom.e("getDiscountHistory_error",t.getMessage());
                new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_history_something_went_wrong+t.getMessage()));
                Toast.makeText(DiscountHistoryActvity.this,"Something went wrong "+t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Reports the token as expired in three cases: no access token is stored; token_date or the
     * current time from helper cannot be parsed as yyyy-MM-dd HH:mm:ss; or the current time is
     * strictly after token_date. A current time equal to token_date still counts as valid. Both
     * strings are parsed with the same format and the default locale, so the stored expiry must
     * keep that exact form.
     */
    private boolean isTokenExpired(){
        LoggerCustom.i("token_date",sharedPreferences.getDeviceDetails("token_date",""));
        LoggerCustom.i("current_date",helper.currentDateTime());
        if (sharedPreferences.getDeviceDetails("access_request","").isEmpty()){
            return true;
        }else{
            new GPRSService().write(helper.frameDiscountingLogs(" 4","Discount history Token Checking : Expiry Date : "+sharedPreferences.getDeviceDetails("token_date","")+"Current Mobile Date : "+helper.currentDateTime()));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date strDate = dateFormat.parse(sharedPreferences.getDeviceDetails("token_date",""));
                if (dateFormat.parse(helper.currentDateTime()).after(strDate)) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When parsing fails, a new OTP is requested rather than sending a token of
                // unknown age.
                return true;
            }
        }

    }

    /**
     * Asks the server to send an OTP to the driver identified by dis_driver_id. Unlike the history
     * call, x-api-key comes from DiscClientToken, and generateOtpSignature signs only the endpoint
     * and sent_at. Only a reply whose code is Ok opens the OTP dialog. Every other outcome shows a
     * message and ends the flow, leaving the list empty.
     */
    private void getOtp() {
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Sending Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken",""));
        String end_point= AppConstants.discounting_send_otp;
        headerMap.put("x-signature", helper.generateOtpSignature(end_point+"?sent_at="+String.valueOf(sent_at)));
        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp_url+end_point+"?sent_at="+String.valueOf(sent_at)));

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id",""));
            jsonRequest.put("entityType", "driver");
            LoggerCustom.i("sendotp_input_",jsonRequest.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp_in+jsonRequest.toString()));

        } catch (JSONException e) {
            // If building the body fails, the request is still sent with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }
        ApiInterface client= ApiClient.getHappyClient(DiscountHistoryActvity.this).create(ApiInterface.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest.toString());
        client.otpApi(headerMap,end_point+"?sent_at="+String.valueOf(sent_at),body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if(response.body()!=null) {
                        Gson gson = new Gson();
                        // The Gson tree is serialised and parsed again as an org.json object so
                        // that getString and has can be used. A missing code makes getString throw
                        // JSONException, which lands in the catch below.
                        String resp=gson.toJson(response.body());
                        JSONObject response_jobj=new JSONObject(resp);
                        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp_out+response_jobj.toString()));

                        if(response_jobj.getString("code").equalsIgnoreCase("Ok")){
                            Toast.makeText(DiscountHistoryActvity.this,"Otp has been sent to your registered mobile number",Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        }else{
                            // When there is no error field, the whole response is shown instead.
                            if (response_jobj.has("error"))
                                Toast.makeText(DiscountHistoryActvity.this,response_jobj.getString("error"),Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(DiscountHistoryActvity.this,response_jobj.toString(),Toast.LENGTH_SHORT).show();
                        }
                        LoggerCustom.i("sendotp_response_",response_jobj.toString());
                    }else{
                        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp+"not_a_valid_response"));
                        Toast.makeText(DiscountHistoryActvity.this,"Not a valid response",Toast.LENGTH_LONG).show();

                    }
                }
                catch (Exception e){
                    Toast.makeText(DiscountHistoryActvity.this,"Response parsing error "+e.getMessage(),Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp+"Response parsing error:"+e.getMessage()));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_",t.getMessage());
                Toast.makeText(DiscountHistoryActvity.this,"Something went wrong "+t.getMessage(),Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_get_otp+"Something went wrong "+t.getMessage()));
            }
        });


    }

    /**
     * Sends the entered OTP with the same headers and identity fields as getOtp. On an Ok reply it
     * saves data.access_token under access_request and the converted expiry under token_date, then
     * loads the history. Every other outcome, including a non-Ok code, a null body, a parse error
     * or a network failure, reopens the OTP dialog, so the user stays in that loop until a
     * validation succeeds.
     */
    private void validateOtp(String otp){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Verify Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken",""));
        String end_point= AppConstants.discounting_validate_otp;
        headerMap.put("x-signature", helper.generateOtpSignature(end_point+"?sent_at="+String.valueOf(sent_at)));
        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp_url+end_point+"?sent_at="+String.valueOf(sent_at)));

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id",""));
            jsonRequest.put("entityType", "driver");
            // logged before the otp is added so the code stays out of the logs
            LoggerCustom.i("verifyotp_input_",jsonRequest.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp_in+jsonRequest.toString()));
            jsonRequest.put("otp", otp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface client= ApiClient.getHappyClient(DiscountHistoryActvity.this).create(ApiInterface.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest.toString());
        client.otpApi(headerMap,end_point+"?sent_at="+String.valueOf(sent_at),body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if(response.body()!=null) {
                        Gson gson = new Gson();
                        String resp=gson.toJson(response.body());
                        JSONObject response_jobj=new JSONObject(resp);
                        // copy for logging with the access token data masked
                        JSONObject loggable_jobj=new JSONObject(resp);
                        if (loggable_jobj.has("data")) loggable_jobj.put("data","***");
                        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp_out+loggable_jobj.toString()));
                        if(response_jobj.getString("code").equalsIgnoreCase("Ok")){
                            // data is read as text and parsed again to reach access_token; expiry
                            // is read the same way two lines below.
                            JSONObject data=new JSONObject(response_jobj.getString("data").toString());
                            // The token is saved before the expiry is converted, so a conversion
                            // failure leaves the new token stored alongside the previous
                            // token_date.
                            sharedPreferences.setDeviceDetails("access_request",data.getString("access_token"));
                            String expiry = new JSONObject(response_jobj.getString("data").toString()).getString("expiry");
                            // An expiry such as yyyy-MM-ddTHH:mm:ss.SSS+hh:mm becomes "yyyy-MM-dd
                            // HH:mm:ss" in the device's time zone, the form isTokenExpired parses.
                            // An expiry without a 'T' throws and reopens the dialog.
                            sharedPreferences.setDeviceDetails("token_date",LedgerActivity.expiryInDeviceZone(expiry));
                            // Runs only after both values are saved, so the history request
                            // carries the new token.
                            getDiscountingHistory();
                            LoggerCustom.i("validate_otp_",loggable_jobj.toString());
                        }else{
                            if (response_jobj.has("error")) {
                                Toast.makeText(DiscountHistoryActvity.this,response_jobj.getString("error"),Toast.LENGTH_LONG).show();
                                showOtpDialog();
                            }
                            else {
                                Toast.makeText(DiscountHistoryActvity.this,response_jobj.toString(),Toast.LENGTH_SHORT).show();
                                showOtpDialog();
                            }
                        }
                        // Uses the masked copy so the token stays out of this log line as well.
                        LoggerCustom.i("verifyotp_response_",loggable_jobj.toString());
                    }else{
                        // A null body also sends the user back to the dialog.
                        showOtpDialog();
                        Toast.makeText(getApplicationContext(),"Not a valid response",Toast.LENGTH_LONG).show();
                        new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp+"not_a_valid_response"));
                    }
                }
                catch (Exception e){
                    showOtpDialog();
                    Toast.makeText(DiscountHistoryActvity.this,"Response parsing error "+e.getMessage(),Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp+"Response parsing error:"+e.getMessage()));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                showOtpDialog();
                LoggerCustom.e("verifyotp_error_",t.getMessage());
                Toast.makeText(DiscountHistoryActvity.this,"Something went wrong "+t.getMessage(),Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 4",tag_verify_otp+"Something went wrong "+t.getMessage()));

            }
        });
    }

    /**
     * Shows a non-cancelable dialog with one text field. Pressing OK with blank or whitespace-only
     * input keeps the dialog open and shows a message; otherwise the dialog closes and the trimmed
     * text goes to validateOtp. Each call builds a new dialog, which is how the failure paths in
     * validateOtp ask again. An exception while building the dialog is printed and swallowed, so
     * no dialog appears.
     */
    private void showOtpDialog(){
        try {
            View inflate_view = View.inflate(this, R.layout.dialog_crnalert, null);
            AlertDialog.Builder crn_dialog = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = crn_dialog.create();
            alertDialog.setView(inflate_view);
            alertDialog.setCancelable(false);
            alertDialog.show();
            final EditText txt_crn=inflate_view.findViewById(R.id.txt_crnvalue);
            Button ok = inflate_view.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txt_crn.getText().toString().trim().length()>0){
                        alertDialog.dismiss();
                        validateOtp(txt_crn.getText().toString().trim());
                    }else{
                        Toast.makeText(getApplicationContext(),"Please enter a valid OTP",Toast.LENGTH_LONG).show();

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
