/*
 * Shows the terms of a discounting offer for the trips the driver picked and, on confirmation,
 * posts a signed acceptance to the discounting service. onCreate reads the offer model and total
 * amount from the intent, fills the screen, then checks the stored access token. When that token
 * is missing, unreadable or past its stored expiry, it requests an OTP, shows a dialog to enter it
 * and validates it, which saves a new token and expiry through SharedPreference. acceptDiscounting
 * then sends that token as x-api-key along with an HMAC-SHA256 signature of the request, and each
 * step writes a progress line through GPRSService.
 */
package com.ralvimex.drive.discounting.ClearForDiscount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.discounting.Ledger.LedgerActivity;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;
import com.ralvimex.drive.discounting.DiscountMenuActivity;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.helper.PopUp;
import com.ralvimex.drive.interfaces.AppConstants;
import com.ralvimex.drive.model.DiscountingResponseModel;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.LoggerCustom;
import com.ralvimex.drive.utilities.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverConfirmActivity extends AppCompatActivity {

    private SharedPreference sharedPreferences;
    private DiscountingResponseModel discountingResponseModel;
    private Helper helper;
    private TextView nooftripsselected;
    private TextView tot_amt_disbursed;
    private TextView discounting_charges;
    private TextView payment_date;
    private TextView offer_amount,pageheader;
    private TextView processing_fee;
    private TextView trip_amount;
    /**
     * These prefixes are put before the logged OTP URLs, request bodies, responses and errors so
     * the log lines for each call can be told apart.
     */
    private static  String tag_get_otp_in="Get_Otp_In";
    private static  String tag_get_otp_out="Get_Otp_Out";
    private static  String tag_verify_otp_in="Ver_Otp_In";
    private static  String tag_verify_otp_out="Ver_Otp_Out";
    private static  String tag_get_otp="Get_Otp_";
    private static  String tag_get_otp_url="Get_Otp_Url";
    private static  String tag_verify_otp="Ver_Otp_";
    private static  String tag_verify_otp_url="Ver_Otp_Url";

    /**
     * Holds the trip total passed in the "TotalAmount" extra; setData shows it with two decimals.
     */
    private String totalAmt="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_confirm);

        Intent intent=getIntent();
        discountingResponseModel= (DiscountingResponseModel) intent.getSerializableExtra("discountingResponseModel");
        totalAmt=intent.getExtras().getString("TotalAmount");
        // loadControlResources has to run first, because it creates helper and sharedPreferences,
        // which setData, the log call below and isTokenExpired all use.
        loadControlResources();
        addOnClickListener();
        setData();
        new GPRSService().write(helper.frameDiscountingLogs(" 3","Driver Acceptance Page Opened"));
        //check for the token,
        //if no token available or token expired show otp for customer login
        if(this.isTokenExpired()){
            new GPRSService().write(helper.frameDiscountingLogs(" 3","Discount Acceptance Token expired"));
            // The back button stays hidden until validateOtp stores a fresh token and shows it
            // again.
            findViewById(R.id.btn_back).setVisibility(View.GONE);
            this.getOtp();
        }else{
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the helpers and looks up the text views; it must run after setContentView, or
     * findViewById returns null for every view.
     */
    public void loadControlResources(){
        sharedPreferences = new SharedPreference(this);
        helper=new Helper(this);
        pageheader=findViewById(R.id.page_header);
        nooftripsselected=findViewById(R.id.txt_no_of_tripsselected);
        tot_amt_disbursed=findViewById(R.id.txt_tot_amt_disbursed);
        discounting_charges=findViewById(R.id.txt_discounting_charges);
        payment_date=findViewById(R.id.txt_payment_date);
        offer_amount=findViewById(R.id.txt_offer_amount);
        processing_fee=findViewById(R.id.txt_processing_fee);
        trip_amount=findViewById(R.id.txt_trip_amt);
    }

    public void addOnClickListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks for confirmation first; only the confirm button of the popup calls
                // onBackPressed.
                PopUp.showNewAlert(DriverConfirmActivity.this, R.string.text_alert, R.string.alert_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, R.string.btn_confirm, R.string.btn_cancel);
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             acceptDiscounting();
            }
        });

    }

    /**
     * Copies the offer from discountingResponseModel into the text views. Any failure stops
     * filling at that point and shows a "Parse Error" toast instead, for example missing data, a
     * payment date without "T", or a TotalAmount that is not a number.
     */
    public void setData(){
        try{
            DiscountingResponseModel.Data acceptancedata=discountingResponseModel.getData();
            String date= acceptancedata.getVendorPaymentDate().split("T")[0];
            // Takes the text between "T" and the first ".", so "yyyy-MM-ddTHH:mm:ss.SSS" becomes
            // "yyyy-MM-dd" plus "HH:mm:ss". A value without "T" throws here.
            String time= acceptancedata.getVendorPaymentDate().split("T")[1].split("\\.")[0];
            payment_date.setText(date+" "+time);
            // Formats the total to two decimals, for example "1234.5" shows as "1234.50".
            trip_amount.setText(String.format("%.2f",Double.valueOf(totalAmt)));
            offer_amount.setText(""+acceptancedata.getOfferedValue());
            // Processing fee is shown with a leading "+ " and discounting charges with a leading
            // "- ".
            processing_fee.setText( "+ "+""+acceptancedata.getProcessingFee());
            discounting_charges.setText("- "+""+acceptancedata.getDiscountAmount());
            tot_amt_disbursed.setText(""+acceptancedata.getBitsAmount());
            // Shows the trip count from the offer itself, not from the list the driver ticked.
            nooftripsselected.setText(""+acceptancedata.getTrips().size());
        }catch (Exception e){
            Toast.makeText(DriverConfirmActivity.this,"Parse Error:"+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Send Access Request
     */
    private void acceptDiscounting(){
        // The non-cancelable dialog stays up until one of the callbacks cancels it, so the driver
        // cannot dismiss it while the request runs.
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Accepting Discount");
        progress_bar.setCancelable(false);
        progress_bar.show();

        // Uses seconds since the epoch. The same value goes into the signed string, the body and
        // the sent_at query parameter.
        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headers = new HashMap<>();
        // This is the token that validateOtp stores after a successful OTP check.
        headers.put("x-api-key", sharedPreferences.getDeviceDetails("access_request",""));
        //Aceess Request Url Signature
        String signdata=AppConstants.discounting_post_discount_acceptance;
        JSONObject sign_payload=new JSONObject();
        String orderId=discountingResponseModel.getData().getUid();
        StringBuilder stringBuilder=new StringBuilder();
        // Joins the offer's trip uids with commas and no spaces, so trips "a", "b", "c" give
        // "a,b,c".
        for(int i=0;i<discountingResponseModel.getData().getTrips().size();i++){
            if(i==0)
                stringBuilder.append(discountingResponseModel.getData().getTrips().get(i).getUid());
            else
                stringBuilder.append(","+discountingResponseModel.getData().getTrips().get(i).getUid());
        }

        //generate signature
        try {
            sign_payload.put("sent_at",String.valueOf(sent_at));
            sign_payload.put("client_trip_ids",stringBuilder.toString());
            sign_payload.put("accept",true);
            sign_payload.put("otp","");
            sign_payload.put("order_uid",orderId);
            sign_payload.put("comments","");
            sign_payload.put("bitsReason","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // step1 is only logged; the signature below covers step2 alone.
        String step1 = "POST /" + signdata ;
        LoggerCustom.i("accept_sign_path_",step1);
        // The signed text is "sent_at=", then the timestamp, then the JSON text of sign_payload
        // with no separator between them.
        String step2 = "sent_at="+ String.valueOf(sent_at)+sign_payload.toString();
        LoggerCustom.i("accept_sign_data_",step2);
        // The key bytes come from the stored DiscKey string, encoded in the platform default
        // charset.
        SecretKey secret_key = new SecretKeySpec(sharedPreferences.getDeviceDetails("DiscKey","").getBytes(), "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret_key);
            // Base64.DEFAULT wraps long output and ends it with a newline, so every "\n" is
            // stripped before the value goes into the header.
            String step3 = Base64.encodeToString(mac.doFinal(step2.getBytes()), Base64.DEFAULT);
            headers.put("x-signature", step3.replaceAll("\n","") );
        } catch (Exception e) {
            e.printStackTrace();
            LoggerCustom.e("accept_sign_error_",e.toString());
        }

        // The body carries the same keys and values as the signed copy above.
        JSONObject payload=new JSONObject();
        try {
            payload.put("sent_at",sent_at);
            payload.put("client_trip_ids",stringBuilder.toString());
            payload.put("accept",true);
            payload.put("otp","");
            payload.put("order_uid",orderId);
            payload.put("comments","");
            payload.put("bitsReason","");

            LoggerCustom.i("accept_request_input",payload.toString());
            new GPRSService().write(helper.frameDiscountingLogs("","acceptance request:"+payload.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService =ApiClient.getHappyClient(DriverConfirmActivity.this).create(ApiInterface.class);
        // The path is the acceptance endpoint with sent_at appended as a query parameter, and the
        // body is sent as UTF-8 JSON.
        Call<JsonObject> call =apiService.requestAcceptApi(headers,signdata+"?sent_at="+sent_at, RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),payload.toString()));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is closed before any parsing, so an error below still leaves
                // the screen usable.
                progress_bar.cancel();
                try {
                    if(response.body()!=null){
                        // Gson re-serializes the body so org.json can read it. A response without
                        // "code" makes getString throw, which lands in the catch below.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        new GPRSService().write(helper.frameDiscountingLogs("",jsonObject.toString()));
                        // "code" is compared ignoring case. Otherwise an "error" field is shown if
                        // present, or else the whole JSON.
                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            Toast.makeText(DriverConfirmActivity.this,
                                    "Your Trip Invoice has been submitted successfully",Toast.LENGTH_LONG).show();
                            PopUp.showNewAlert(DriverConfirmActivity.this, R.string.text_alert,
                                    R.string.success_discounting,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirming the success popup opens
                                            // DiscountMenuActivity; nothing here finishes this
                                            // activity.
                                            Intent intent=new Intent(DriverConfirmActivity.this,
                                                    DiscountMenuActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                        }
                                        },R.string.btn_ok,R.string.btn_goback);
                        }else if(jsonObject.has("error")){
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.getString("error"),
                                    Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.toString() ,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(DriverConfirmActivity.this,"Not a valid response",
                                Toast.LENGTH_LONG).show();
                        new GPRSService().write(helper.frameDiscountingLogs("",
                                "not_a_valid_response"));
                    }

                }catch (Exception e){
                    Toast.makeText(DriverConfirmActivity.this,"Response parsing error "+e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs("","Response parsing error:"+e.getMessage()));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only closes the dialog and shows a toast, so confirm can be
                // tapped again.
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_",t.getMessage());
                Toast.makeText(DriverConfirmActivity.this,"Something went wrong "+t.getMessage(),
                        Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs("","Something went wrong "+t.getMessage()));
            }
        });
    }

    /**
     * Check if the token expired auto generate the otp to verify it is the customer
     */
    private boolean isTokenExpired(){

        // Logs the stored expiry next to the device time so mismatched clocks show up in the log.
        LoggerCustom.i("token_date",sharedPreferences.getDeviceDetails("token_date",""));
        LoggerCustom.i("current_date",helper.currentDateTime());

        // No stored access token is treated the same as an expired one.
        if(sharedPreferences.getDeviceDetails("access_request","").isEmpty())
            return true;
        else {
            //if token expiry is less than current date return true
            new GPRSService().write(helper.frameDiscountingLogs(" 3","Discount Token Checking : " +
                    "Expiry Date : "+sharedPreferences.getDeviceDetails("token_date",
                    "")+"Current Mobile Date : "+helper.currentDateTime()));
            // The stored expiry and the current time are both parsed with "yyyy-MM-dd HH:mm:ss".
            // The token counts as expired only when now is strictly after the expiry, so equal
            // times still count as valid.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date strDate = sdf.parse(sharedPreferences.getDeviceDetails("token_date",""));
                if (sdf.parse(helper.currentDateTime()).after(strDate))
                    return true;
             } catch (Exception e) {
                // A missing or badly formatted token_date makes parse throw, and that is treated
                // as expired.
                e.printStackTrace();
                return true;
            }

            return false;
        }
    }

    /**
     * Asks the service to send an OTP to the driver in dis_driver_id, and opens the entry dialog
     * on an "Ok" code. It authenticates with DiscClientToken, which does not depend on the access
     * token that has just been found unusable.
     */
    private void getOtp(){
        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Sending Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();

        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key",sharedPreferences.getDeviceDetails("DiscClientToken",""));
        // The OTP signature covers only the path with its sent_at query;
        // helper.generateOtpSignature builds it.
        headers.put("x-signature",helper.generateOtpSignature(AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(sent_at)));
        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp_url+AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(sent_at) ));

        JSONObject payload=new JSONObject();
        try {
            payload.put("entityUid",sharedPreferences.getDeviceDetails("dis_driver_id",""));
            payload.put("entityType","driver");
            LoggerCustom.i("sendotp_input_",payload.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp_in+payload.toString() ));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService =ApiClient.getHappyClient(DriverConfirmActivity.this).create(ApiInterface.class);
        Call<JsonObject> call =apiService.otpApi(headers,AppConstants.discounting_send_otp+"?sent_at="+String.valueOf(sent_at),
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"), payload.toString()));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if(response.body()!=null){

                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp_out+jsonObject.toString() ));
                        // Any other outcome, including a network failure, only shows a toast. No
                        // dialog opens and the back button stays hidden, so the driver has no way
                        // here to request another OTP.
                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            Toast.makeText(DriverConfirmActivity.this ,"Otp has been sent to your registered mobile number",
                                    Toast.LENGTH_LONG).show();
                            //case for otp
                            showOtpDialog();

                        }else if(jsonObject.has("error")){
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.toString() , Toast.LENGTH_SHORT).show();
                        }
                       LoggerCustom.i("sendotp_response_",jsonObject.toString());
                    }else{
                        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp+"not_a_valid_response" ));
                        Toast.makeText(DriverConfirmActivity.this,"Not a valid response", Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){

                    Toast.makeText(DriverConfirmActivity.this,"Response parsing error "+e.getMessage(),Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp+"Response parsing error:"+e.getMessage() ));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_",t.getMessage());
                Toast.makeText(DriverConfirmActivity.this,"Something went wrong "+t.getMessage(),Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_get_otp+"Something went wrong "+t.getMessage() ));

            }
        });
    }


    /**
     * Posts the entered OTP together with the driver id. Only an "Ok" code ends the OTP loop: it
     * saves the token and its expiry and shows the back button. Every other outcome, including a
     * failed request or a parse error, reopens the dialog.
     */
    private void validateOtp(String otp){

        final ProgressDialog progress_bar=new ProgressDialog(this);
        progress_bar.setMessage("Verify Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();

        long sent_at=System.currentTimeMillis()/1000;
        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key",sharedPreferences.getDeviceDetails("DiscClientToken",""));
        headers.put("x-signature",helper.generateOtpSignature(AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(sent_at)));
        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp_url+AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(sent_at) ));

        JSONObject payload=new JSONObject();
        try {
            payload.put("entityUid",sharedPreferences.getDeviceDetails("dis_driver_id",""));
            payload.put("entityType","driver");
            payload.put("otp",otp);
            LoggerCustom.i("verifyotp_input_",payload.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp_in+payload.toString() ));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService =ApiClient.getHappyClient(DriverConfirmActivity.this).create(ApiInterface.class);
        Call<JsonObject> call =apiService.otpApi(headers,AppConstants.discounting_validate_otp+"?sent_at="+String.valueOf(sent_at),
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"), payload.toString()));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if(response.body()!=null){
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        // logObject is a separate copy with "data" removed, so the access token
                        // and expiry are kept out of the log line while jsonObject still holds
                        // them for saving below.
                        JSONObject logObject = new JSONObject(jsonObject.toString());
                        logObject.remove("data");
                        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp_out+logObject.toString() ));
                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            //save the token
                            sharedPreferences.setDeviceDetails("access_request",
                                    new JSONObject(jsonObject.getString("data").toString()).getString("access_token"));
                            // data.expiry is stored in the device's time zone as "date time", the
                            // pattern isTokenExpired parses.
                            sharedPreferences.setDeviceDetails("token_date",LedgerActivity.expiryInDeviceZone(new JSONObject(jsonObject.getString("data").toString()).getString("expiry")));

                            // After a successful check the screen stays open, and the driver still
                            // taps confirm to send the acceptance.
                            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                           LoggerCustom.i("validate_otp_",logObject.toString());
                        }else if(jsonObject.has("error")){
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        }else{
                            Toast.makeText(DriverConfirmActivity.this ,jsonObject.toString(), Toast.LENGTH_SHORT).show();
                            showOtpDialog();
                        }

                        LoggerCustom.i("verifyotp_response_",logObject.toString());
                    }else{
                        showOtpDialog();
                        Toast.makeText(getApplicationContext(),"Not a valid response", Toast.LENGTH_LONG).show();
                        new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp+"not_a_valid_response" ));

                    }

                }catch (Exception e){
                    showOtpDialog();
                    Toast.makeText(DriverConfirmActivity.this,"Response parsing error "+e.getMessage(),Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp+"Response parsing error:"+e.getMessage() ));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                showOtpDialog();
                LoggerCustom.e("verifyotp_error_",t.getMessage());
                Toast.makeText(DriverConfirmActivity.this,"Something went wrong "+t.getMessage(),Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 3",tag_verify_otp+"Something went wrong "+t.getMessage() ));
            }
        });
    }

    /**
     * Shows a non-cancelable dialog for OTP entry. OK closes it and calls validateOtp only when
     * the trimmed input is non-empty; otherwise a toast asks again and the dialog stays open.
     */
    private void showOtpDialog() {
        try {
            View dialogView = View.inflate(this, R.layout.dialog_crnalert, null);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(dialogView);
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The input field's id reads crn, but the value typed into it is what validateOtp
            // sends as the OTP.
            final EditText txt_crn=dialogView.findViewById(R.id.txt_crnvalue);
            Button btn_ok=dialogView.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(txt_crn.getText().toString().trim().length()>0){
                        alertDialog.dismiss();
                        //validate customer
                        validateOtp(txt_crn.getText().toString().trim());
                    }else{
                        Toast.makeText(getApplicationContext(),"Please enter a valid OTP",Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
