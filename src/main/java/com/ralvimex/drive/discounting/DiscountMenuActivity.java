/*
 * Shows a menu of three discounting screens, but only once the stored access token is present and
 * not past its expiry. On create, the token and expiry are read from shared preferences. If the
 * token is missing or expired, the three menu entries are hidden and a one-time code is requested
 * from the server. A successful request opens a dialog for the code, and the code is sent for
 * validation. A valid code stores the new token and expiry and reveals the entries, while a
 * rejected or failed validation reopens the dialog for another try.
 */
package com.ralvimex.drive.discounting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;
import com.ralvimex.drive.discounting.ClearForDiscount.ClearedForDiscountActivity;
import com.ralvimex.drive.discounting.DiscountingHistory.DiscountHistoryActvity;
import com.ralvimex.drive.discounting.Ledger.LedgerActivity;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.AppConstants;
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

public class DiscountMenuActivity extends AppCompatActivity {

    /**
     * Holds the token, its expiry, the client key and the driver id under string keys. It is
     * created in loadControlResources, so nothing may read it before that call.
     */
    private SharedPreference sharedPreferences;
    private Helper helper;
    /**
     * Each tag is prefixed to a log line so the line shows whether it records the request URL, the
     * input or the output of the verify step.
     */
    private static String tag_verify_otp = "Ver_Otp", tag_verify_otp_url = "Ver_Otp_Url", tag_verify_otp_in = "Ver_Otp_In", tag_verify_otp_out = "Ver_Otp_Out";
    /**
     * These tags play the same role for the send-code step.
     */
    private static String tag_get_otp = "Get_Otp", tag_get_otp_url = "Get_Otp_Url", tag_get_otp_in = "Get_Otp_In", tag_get_otp_out = "Get_Otp_Out";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_menu);
        // This call must run first, because isTokenExpired and the log call just below both use
        // helper and sharedPreferences, which are still null until it runs.
        loadControlResources();
        new GPRSService().write(helper.frameDiscountingLogs(" 1", "Discount Menu Page Opened"));
        // The entries are hidden before any code is requested, so the user cannot open a
        // sub-screen until validateOtp succeeds. Nothing else calls getOtp, so a dismissed dialog
        // leaves them hidden until the activity is created again.
        if (isTokenExpired()) {
            new GPRSService().write(helper.frameDiscountingLogs(" 1", "Discount Menu Token expired"));
            findViewById(R.id.cleared_for_discounting).setVisibility(View.GONE);
            findViewById(R.id.discounting_requests).setVisibility(View.GONE);
            findViewById(R.id.ledger).setVisibility(View.GONE);
            getOtp();
        } else {
            new GPRSService().write(helper.frameDiscountingLogs(" 1", "Discount Token Not expired"));
            findViewById(R.id.cleared_for_discounting).setVisibility(View.VISIBLE);
            findViewById(R.id.discounting_requests).setVisibility(View.VISIBLE);
            findViewById(R.id.ledger).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires each menu entry to start its screen and the back button to onBackPressed. The entries
     * stay clickable even while hidden, but a GONE view cannot be tapped.
     */
    private void loadControlResources() {
        sharedPreferences = new SharedPreference(this);
        helper = new Helper(this);
        findViewById(R.id.cleared_for_discounting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DiscountMenuActivity.this, ClearedForDiscountActivity.class));
            }
        });
        findViewById(R.id.discounting_requests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DiscountMenuActivity.this, DiscountHistoryActvity.class));
            }
        });
        findViewById(R.id.ledger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DiscountMenuActivity.this, LedgerActivity.class));
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true for "no usable token." The token may be absent, or either date may fail to
     * parse. The stored expiry may also be strictly before the current device time. For example,
     * an expiry one second earlier than now gives true. An expiry equal to now gives false,
     * because Date.after is strict.
     */
    private boolean isTokenExpired() {
        LoggerCustom.i("token_date", sharedPreferences.getDeviceDetails("token_date", ""));
        LoggerCustom.i("current_date", helper.currentDateTime());
        // An empty token short-circuits the check before any date parsing, so a stale token_date
        // without a token still counts as expired.
        if (sharedPreferences.getDeviceDetails("access_request", "").isEmpty())
            return true;
        new GPRSService().write(helper.frameDiscountingLogs(" 1", "Discount Token Checking : Expiry Date : " + sharedPreferences.getDeviceDetails("token_date", "") + "Current Mobile Date : " + helper.currentDateTime()));
        // Both strings are parsed with the same pattern and default locale. If the expiry text or
        // currentDateTime's text does not start with that layout, parse throws and control falls
        // to the final return true.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date_exp = dateFormat.parse(sharedPreferences.getDeviceDetails("token_date", ""));
            Date currentDate_exp = dateFormat.parse(helper.currentDateTime());
            return currentDate_exp.after(date_exp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Requests a one-time code for the stored driver id. A blocking, non-cancelable progress
     * dialog stays up until either callback fires.
     */
    private void getOtp() {
        final ProgressDialog progress_bar = new ProgressDialog(DiscountMenuActivity.this);
        progress_bar.setMessage("Sending Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        // Seconds since the epoch, so 12,345,678 ms becomes 12,345. The value is taken once so
        // that the signed string, the logged URL and the request path all carry the same sent_at.
        final long unixTime = System.currentTimeMillis() / 1000L;
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken", ""));
        // The signature covers only the endpoint path plus the sent_at query, not the JSON body.
        headersMap.put("x-signature", helper.generateOtpSignature(AppConstants.discounting_send_otp + "?sent_at=" + String.valueOf(unixTime)));
        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp_url + AppConstants.discounting_send_otp + "?sent_at=" + String.valueOf(unixTime)));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id", ""));
            jsonObject.put("entityType", "driver");
            Log.e("", "" + jsonObject.toString());
            LoggerCustom.i("sendotp_input_", jsonObject.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp_in + jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiInterface = ApiClient.getHappyClient(this).create(ApiInterface.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        apiInterface.otpApi(headersMap, AppConstants.discounting_send_otp + "?sent_at=" + String.valueOf(unixTime), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is cancelled first in both callbacks, so no outcome leaves
                // it blocking the screen.
                progress_bar.cancel();
                try {
                    // Retrofit leaves body null for non-2xx responses, which take the "Not a valid
                    // response" branch.
                    if (response.body() != null) {
                        // The Gson tree is turned into text and reparsed so the org.json getters
                        // can be used. getString("code") throws when the field is absent, and the
                        // catch below reports that as a parsing error.
                        JSONObject responseJsonObj = new JSONObject(new Gson().toJson(response.body()));
                        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp_out + responseJsonObj.toString()));
                        // The match is case-insensitive, so "OK" or "ok" also opens the code
                        // dialog. When code is not Ok, the error field is shown if present.
                        // Otherwise, the whole response is shown.
                        if (responseJsonObj.getString("code").equalsIgnoreCase("Ok")) {
                            Toast.makeText(DiscountMenuActivity.this, "Otp has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        } else if (responseJsonObj.has("error"))
                            Toast.makeText(DiscountMenuActivity.this, responseJsonObj.getString("error"), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(DiscountMenuActivity.this, responseJsonObj.toString(), Toast.LENGTH_SHORT).show();

                        LoggerCustom.i("sendotp_response_", responseJsonObj.toString());
                    } else {
                        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp + "not_a_valid_response"));
                        Toast.makeText(DiscountMenuActivity.this, "Not a valid response", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    Toast.makeText(DiscountMenuActivity.this, "Response parsing error " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp + "Response parsing error:" + ex.getMessage()));
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_", t.getMessage());
                Toast.makeText(DiscountMenuActivity.this, "Something went wrong " + t.getMessage(), Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_get_otp + "Something went wrong " + t.getMessage()));
            }
        });
    }

    /**
     * Sends the entered code with the driver id. Every result other than code Ok reopens
     * showOtpDialog for another attempt with the same sent code. This includes an error reply, an
     * empty body, a parse failure or a network failure. No new code is requested here.
     */
    private void validateOtp(final String otp) {
        final ProgressDialog progress_bar = new ProgressDialog(DiscountMenuActivity.this);

        progress_bar.setMessage("Verify Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        // As in getOtp, the timestamp is fixed once so the signature and the path agree.
        final long unixTime = System.currentTimeMillis() / 1000L;
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken", ""));
        headersMap.put("x-signature", helper.generateOtpSignature(AppConstants.discounting_validate_otp + "?sent_at=" + String.valueOf(unixTime)));
        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp_url + AppConstants.discounting_validate_otp + "?sent_at=" + String.valueOf(unixTime)));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id", ""));
            jsonObject.put("entityType", "driver");
            jsonObject.put("otp", otp);
            // the OTP itself is kept out of the logs
            JSONObject loggedInput = new JSONObject(jsonObject.toString());
            loggedInput.put("otp", "****");
            LoggerCustom.i("verifyotp_input_", loggedInput.toString());
            new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp_in + loggedInput.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiInterface = ApiClient.getHappyClient(DiscountMenuActivity.this).create(ApiInterface.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        apiInterface.otpApi(headersMap, AppConstants.discounting_validate_otp + "?sent_at=" + String.valueOf(unixTime), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if (response.body() != null) {
                        JSONObject responseJsonObj = new JSONObject(new Gson().toJson(response.body()));
                        // the access token is kept out of the logs
                        JSONObject loggedResponse = new JSONObject(responseJsonObj.toString());
                        // loggedData belongs to the copied tree, so masking it does not touch
                        // responseJsonObj. The real token is still read from responseJsonObj
                        // below.
                        JSONObject loggedData = loggedResponse.optJSONObject("data");
                        if (loggedData != null && loggedData.has("access_token"))
                            loggedData.put("access_token", "****");
                        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp_out + loggedResponse.toString()));
                        // On Ok, data is reparsed from its string form for each field. Both
                        // access_token and expiry must exist, or getString throws into the catch,
                        // which reopens the dialog.
                        if (responseJsonObj.getString("code").equalsIgnoreCase("Ok")) {
                            // accessToken
                            sharedPreferences.setDeviceDetails("access_request", (new JSONObject(responseJsonObj.getString("data").toString()).getString("access_token")));
                            // The expiry is stored in the device's time zone. This must match the
                            // "yyyy-MM-dd HH:mm:ss" pattern parsed in isTokenExpired, or every later
                            // check fails to parse and counts the token as expired.
                            sharedPreferences.setDeviceDetails("token_date", LedgerActivity.expiryInDeviceZone(new JSONObject(responseJsonObj.getString("data").toString()).getString("expiry")));
                            // The entries are revealed in place. No reload is needed, because the
                            // click listeners were attached in loadControlResources.
                            findViewById(R.id.cleared_for_discounting).setVisibility(View.VISIBLE);
                            findViewById(R.id.discounting_requests).setVisibility(View.VISIBLE);
                            findViewById(R.id.ledger).setVisibility(View.VISIBLE);
                            LoggerCustom.i("validate_otp_", loggedResponse.toString());
                        } else if (responseJsonObj.has("error")) {
                            Toast.makeText(DiscountMenuActivity.this, responseJsonObj.getString("error"), Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        } else {
                            Toast.makeText(DiscountMenuActivity.this, responseJsonObj.toString(), Toast.LENGTH_SHORT).show();
                            showOtpDialog();
                        }
                        LoggerCustom.i("verifyotp_response_", loggedResponse.toString());
                    } else {
                        showOtpDialog();
                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();
                        new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp + "not_a_valid_response"));

                    }
                } catch (Exception ex) {
                    // A parsing error here can happen after access_request was already stored, for
                    // example when expiry is missing. The user is still asked for the code again.
                    showOtpDialog();
                    Toast.makeText(DiscountMenuActivity.this, "Response parsing error " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp + "Response parsing error:" + ex.getMessage()));
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                showOtpDialog();
                LoggerCustom.e("verifyotp_error_", t.getMessage());
                Toast.makeText(DiscountMenuActivity.this, "Something went wrong " + t.getMessage(), Toast.LENGTH_LONG).show();
                new GPRSService().write(helper.frameDiscountingLogs(" 1", tag_verify_otp + "Something went wrong " + t.getMessage()));
            }
        });

    }

    /**
     * Reuses the dialog_crnalert layout and its txt_crnvalue field for OTP entry. A fresh dialog
     * is built on each call, so each retry starts with an empty field.
     */
    private void showOtpDialog() {
        try {
            View _view = View.inflate(this, R.layout.dialog_crnalert, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(_view);
            // Being cancelable lets the user back out of the dialog, which leaves the menu entries
            // hidden.
            alertDialog.setCancelable(true);
            alertDialog.show();
            final EditText txt_crn = (EditText) _view.findViewById(R.id.txt_crnvalue);
            Button btn_ok = (Button) _view.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected. The accepted text is sent
                    // trimmed.
                    if (txt_crn.getText().toString().trim().length() > 0) {
                        // The dialog is dismissed before validation starts, and validateOtp shows
                        // its own progress dialog in its place.
                        alertDialog.dismiss();
                        validateOtp(txt_crn.getText().toString().trim());
                    } else
                        Toast.makeText(getApplicationContext(), "Please enter a valid OTP", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex) {
            // Inflation or dialog failures are only printed, so the user sees no prompt and the
            // entries stay hidden.
            ex.printStackTrace();
        }
    }
}
