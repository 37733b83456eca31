/*
 * Shows a driver's discounting ledger totals (amount discounted, charges, amount credited) for a
 * date range, defaulting to the last 30 days up to today. On open it either fetches the ledger at
 * once or, with no usable access token, starts an OTP flow: getOtp sends the code, showOtpDialog
 * collects it, and validateOtp stores the returned token and expiry and then loads the ledger. The
 * date pickers and the submit button share the str_fromdate and str_todate fields, which
 * getLedgerdetails reads into its request URL. Tokens and IDs come from SharedPreference keys, and
 * every network step also writes a log entry through GPRSService.
 */
package com.ralvimex.drive.discounting.Ledger;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.AppConstants;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.LoggerCustom;
import com.ralvimex.drive.utilities.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A session starts in onCreate, and each callback after that runs on the main thread, so the
 * fields need no locking.
 */
public class LedgerActivity extends AppCompatActivity {
    private Button btn_submit;
    private SharedPreference sharedPreferences;
    private TextView amount_credited, amount_discounted, discounting_charges;
    private TextView txt_fromdate, txt_todate;
    /**
     * Both always hold "yyyy-MM-dd" text, the pattern that both submit and the to-date picker
     * parse; getLedgerdetails puts them into the query string as they are.
     */
    private String str_fromdate, str_todate;
    /**
     * Reset to today before each picker opens and used only as that picker's first selection, so a
     * picker never opens on the date already chosen.
     */
    private int mYear, mMonth, mDay;
    private Helper helper;

    /**
     * Prefixes put before the message or payload in each log entry, so the entries can be told
     * apart.
     */
    private static String tag_ledger_parsingerror = "LEDG_PARSING_ERROR:";
    private static String tag_ledger_not_validresponse = "LEDG_NOT_VALID_RESPONSE : NULL";
    private static String tag_ledger_in_url = "LEDG_IN_URL:";
    private static String tag_ledger_out = "LEDG_OUT:";
    private static String tag_ledger_something_went_wrong = "LEDG_SOMETHINGWENTWRONG:";
    private static String tag_verify_otp_in = "Ver_Otp_In";
    private static String tag_verify_otp_out = "Ver_Otp_Out";
    private static String tag_verify_otp_url = "Ver_Otp_Url";
    private static String tag_verify_otp = "Ver_Otp_";
    private static String tag_get_otp_in = "Get_Otp_In";
    private static String tag_get_otp_out = "Get_Otp_Out";
    private static String tag_get_otp_url = "Get_Otp_Url";
    private static String tag_get_otp = "Get_Otp_";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ledger);

        // Must come first: helper, sharedPreferences and the views are all null until it runs, and
        // the next lines use helper and the date views.
        loadControlResources();

        GPRSService gprsService = new GPRSService();
        gprsService.write(helper.frameDiscountingLogs(" 5","Discount Ledger Page Opened"));


            // Subtracting 30 days rather than one month means the default range always covers 31
            // calendar days, counting both ends.
            Calendar c = Calendar.getInstance();
            c.setTime(Calendar.getInstance().getTime());
            c.add(Calendar.DAY_OF_MONTH, -30);
            Date nMonthBeforeDate = c.getTime();

            Date date = Calendar.getInstance().getTime();
            System.out.println("Current time => " + date);

            // The same pattern and default locale as the parsers in submit and showToDatePicker,
            // so the default strings parse back without error.
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            str_fromdate = d.format(nMonthBeforeDate);
            str_todate = d.format(date);

            txt_fromdate.setText(str_fromdate);
            txt_todate.setText(str_todate);
            txt_fromdate.setPaintFlags(txt_fromdate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txt_todate.setPaintFlags(txt_fromdate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // An absent or expired token starts OTP login, which loads the ledger once verified.
            if (isTokenExpired()) getOtp(); else getLedgerdetails();
    }

    private void loadControlResources() {
        helper = new Helper(LedgerActivity.this);
        sharedPreferences = new SharedPreference(LedgerActivity.this);
        txt_fromdate = findViewById(R.id.txt_fromdate);
        txt_todate = findViewById(R.id.txt_todate);
        btn_submit = findViewById(R.id.btn_submit);
        amount_credited = findViewById(R.id.amount_credited);
        amount_discounted = findViewById(R.id.amount_discounted);
        discounting_charges = findViewById(R.id.discounting_charges);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txt_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });


        txt_todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal from and to dates pass, because only a from date strictly after the to
                // date is refused. A parse failure is only printed, so nothing is requested.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date strDate = sdf.parse(str_fromdate);
                if (strDate.after(sdf.parse(str_todate))) {
                    Toast.makeText(LedgerActivity.this, "Invalid from date and to date", Toast.LENGTH_SHORT).show();
                } else {
                    getLedgerdetails();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a progress dialog that can't be dismissed, then sends a signed ledger request for the
     * current range. The x-api-key header is the stored access_request token, so after an OTP
     * login this must run only once that token is stored. Each callback path closes the dialog
     * before anything else, so it never stays on screen.
     */
    private void getLedgerdetails() {
        final ProgressDialog progress_bar = new ProgressDialog(LedgerActivity.this);
        progress_bar.setMessage("Loading ledger details");
        progress_bar.setCancelable(false);
        progress_bar.show();
        // Seconds, not milliseconds: a clock of 1700000000123 ms gives sent_at 1700000000.
        long sent_at = System.currentTimeMillis() / 1000;
        Map<String, String> map_body = new HashMap<>();
        map_body.put("x-api-key", sharedPreferences.getDeviceDetails("access_request",""));
        // The driver ID is part of the path, and vendor, range and sent_at follow as query
        // parameters. A stored value that is missing becomes an empty segment rather than an
        // error.
        String url = AppConstants.discounting_get_ledger+sharedPreferences.getDeviceDetails("dis_driver_id","")+"?vendorUid="+sharedPreferences.getDeviceDetails("VendorId","")+"&from="+str_fromdate+"&to="+str_todate+"&sent_at="+String.valueOf(sent_at);
        // The signature covers the path and query including sent_at. Any change to the URL after this
        // line would send a request whose signature no longer matches it.
        String signature = helper.generateDiscountSignature(url);
        map_body.put("x-signature", signature);

        GPRSService gprsService = new GPRSService();
        gprsService.write(helper.frameDiscountingLogs(" 5",tag_ledger_in_url+url));

        // Retrofit runs the call off the main thread and delivers onResponse and onFailure on it,
        // which is why the callbacks can touch views directly.
        ApiInterface apiInterface = ApiClient.getHappyClient(LedgerActivity.this).create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getLedgerDetails(map_body,url);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if (response.body() != null) {
                        Gson gson = new Gson();
                        // The Gson tree is turned back into text and parsed as an org.json object,
                        // so the has and getString lookups below can be used on it.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_ledger_out+jsonObject.toString()));

                        LoggerCustom.i("ledger_response_", jsonObject.toString());
                        // The code is compared without regard to case. A missing "code" field
                        // makes getString throw, which ends in the parsing-error toast in the
                        // catch.
                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            // getString returns a nested object as its JSON text, so re-parsing it
                            // works whether "data" comes as an object or as a JSON string. Each of
                            // the three totals parses it again, and a missing total throws into
                            // the catch after earlier fields may already be set.
                            amount_discounted.setText(new JSONObject(jsonObject.getString("data").toString()).getString("totalDiscountedAmount"));
                            discounting_charges.setText(new JSONObject(jsonObject.getString("data").toString()).getString("totalCharges"));
                            amount_credited.setText(new JSONObject(jsonObject.getString("data").toString()).getString("totalDisbursedAmount"));
                        } else {
                            // A server "error" message gets a long toast. Without one, the whole
                            // response is shown briefly.
                            if (jsonObject.has("error"))
                                Toast.makeText(LedgerActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(LedgerActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Retrofit leaves body() null for responses that are not successful, so
                        // HTTP errors end up here rather than in onFailure.
                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();

                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_ledger_not_validresponse));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LedgerActivity.this, "Response parsing error " + e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService = new GPRSService();
                    gprsService.write(helper.frameDiscountingLogs(" 5",tag_ledger_parsingerror+e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached on network or conversion failure. Nothing is retried, and the totals
                // keep whatever they showed before.
                progress_bar.cancel();
                LoggerCustom.e("getledger_error_", t.getMessage());
                Toast.makeText(LedgerActivity.this, "Something went wrong " + t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService = new GPRSService();
                gprsService.write(helper.frameDiscountingLogs(" 5",tag_ledger_something_went_wrong+t.getMessage()));
            }
        });
    }


    /**
     * Returns true when no token is stored, when the stored expiry or the current time fails to
     * parse, or when the current time is strictly after the expiry. A time exactly equal to the
     * expiry still counts as valid. Parsing assumes helper.currentDateTime and token_date both use
     * "yyyy-MM-dd HH:mm:ss". Text in any other form throws and falls to the final return true,
     * which sends the user into OTP login.
     */
    private boolean isTokenExpired() {
        LoggerCustom.i("token_date", sharedPreferences.getDeviceDetails("token_date", ""));
        LoggerCustom.i("current_date", helper.currentDateTime());

        if (sharedPreferences.getDeviceDetails("access_request", "").isEmpty()) {
            return true;
        } else{

            GPRSService gprsService = new GPRSService();
            gprsService.write(helper.frameDiscountingLogs(" 5","Discount Token Checking : Expiry Date : "+sharedPreferences.getDeviceDetails("token_date", "")+"Current Mobile Date : "+helper.currentDateTime()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date strDate = sdf.parse(sharedPreferences.getDeviceDetails("token_date", ""));
                return sdf.parse(helper.currentDateTime()).after(strDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a parse failure, for example an empty token_date while a token is
            // stored.
            return true;
        }
    }

    /**
     * Asks the server to send an OTP for the stored driver ID. The request is signed with
     * generateOtpSignature and keyed by DiscClientToken, not the ledger token, because no valid
     * ledger token exists yet. Only an "Ok" reply opens the OTP dialog. Any other outcome leaves
     * the page without a dialog or ledger data until the activity is opened again.
     */
    private void getOtp() {
        final ProgressDialog progress_bar = new ProgressDialog(LedgerActivity.this);
        progress_bar.setMessage("Sending Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long sent_at = System.currentTimeMillis() / 1000;
        JSONObject body = new JSONObject();
        Map<String, String> map_body = new HashMap<>();
        map_body.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken", ""));
        // The signature is worked out over this exact URL, sent_at included, so the URL passed to
        // otpApi must stay unchanged after signing.
        String url = AppConstants.discounting_send_otp + "?sent_at=" + String.valueOf(sent_at);
        String signature = helper.generateOtpSignature(url);
        map_body.put("x-signature", signature);

        GPRSService gprsService = new GPRSService();
        gprsService.write(helper.frameDiscountingLogs(" 5",tag_get_otp_url+url));

        // A failed put is only printed, and the body is still sent with whatever fields it holds.
        try {
            body.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id", ""));
            body.put("entityType", "driver");
            LoggerCustom.i("sendotp_input_", body.toString());

            GPRSService gprsService2 = new GPRSService();
            gprsService2.write(helper.frameDiscountingLogs(" 5",tag_get_otp_in+body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = ApiClient.getHappyClient(LedgerActivity.this).create(ApiInterface.class);
        // This okhttp3 overload encodes the string with the charset named in the media type, here
        // UTF-8.
        RequestBody body_value = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        Call<JsonObject> call = apiInterface.otpApi(map_body, url, body_value);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if (response.body() != null) {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_get_otp_out+jsonObject.toString()));

                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            Toast.makeText(LedgerActivity.this, "Otp has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        } else {
                            if (jsonObject.has("error"))
                                Toast.makeText(LedgerActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(LedgerActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                        }
                        LoggerCustom.i("sendotp_response_", jsonObject.toString());
                    } else {

                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_get_otp+"not_a_valid_response"));

                        Toast.makeText(LedgerActivity.this, "Not a valid response", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(LedgerActivity.this, "Response parsing error " + e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService = new GPRSService();
                    gprsService.write(helper.frameDiscountingLogs(" 5",tag_get_otp+"Response parsing error:"+e.getMessage()));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                LoggerCustom.e("sendotp_error_", t.getMessage());
                Toast.makeText(LedgerActivity.this, "Something went wrong " + t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService = new GPRSService();
                gprsService.write(helper.frameDiscountingLogs(" 5",tag_get_otp+"Something went wrong "+t.getMessage()));
            }
        });
    }

    /**
     * Sends the entered OTP with the same header and signing scheme as getOtp. On "Ok" it stores
     * the returned access token and expiry and then loads the ledger. Every failure path, whether
     * rejection, empty body, parse error or network failure, reopens the OTP dialog, so the user
     * stays in the login loop until it succeeds.
     */
    private void validateOtp(String otp) {
        final ProgressDialog progress_bar = new ProgressDialog(LedgerActivity.this);
        progress_bar.setMessage("Verify Otp");
        progress_bar.setCancelable(false);
        progress_bar.show();
        long sent_at = System.currentTimeMillis() / 1000;
        JSONObject body = new JSONObject();
        Map<String, String> map_body = new HashMap<>();
        map_body.put("x-api-key", sharedPreferences.getDeviceDetails("DiscClientToken", ""));
        String url = AppConstants.discounting_validate_otp + "?sent_at=" + String.valueOf(sent_at);
        String signature = helper.generateOtpSignature(url);
        map_body.put("x-signature", signature);

        GPRSService gprsService = new GPRSService();
        gprsService.write(helper.frameDiscountingLogs(" 5",tag_verify_otp_url+url));

        try {
            body.put("entityUid", sharedPreferences.getDeviceDetails("dis_driver_id", ""));
            body.put("entityType", "driver");
            body.put("otp", otp);
            // The OTP itself is masked in the logged copy
            JSONObject log_body = new JSONObject(body.toString());
            log_body.put("otp", "****");
            LoggerCustom.i("verifyotp_input_", log_body.toString());

            GPRSService gprsService2 = new GPRSService();
            gprsService2.write(helper.frameDiscountingLogs(" 5",tag_verify_otp_in+log_body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = ApiClient.getHappyClient(LedgerActivity.this).create(ApiInterface.class);
        RequestBody body_value = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        Call<JsonObject> call = apiInterface.otpApi(map_body, url, body_value);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress_bar.cancel();
                try {
                    if (response.body() != null) {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                        // Worked out once and used for every log and console line of this
                        // response, so the live token never reaches the logs. jsonObject itself
                        // stays unmasked because the token is read from it below.
                        String log_response = maskAccessToken(jsonObject);
                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_verify_otp_out+log_response));

                        if (jsonObject.getString("code").equalsIgnoreCase("Ok")) {
                            // The token is stored before the expiry is read. If "expiry" is
                            // missing or can't be converted, the new token is already saved,
                            // token_date keeps its old value, and the catch reopens the dialog.
                            sharedPreferences.setDeviceDetails("access_request", new JSONObject(jsonObject.getString("data").toString()).getString("access_token"));
                            String strDatetime = new JSONObject(jsonObject.getString("data").toString()).getString("expiry");
                            // The expiry arrives as date 'T' time, optionally followed by '.'
                            // fraction and offset. It is converted to the device's time zone and
                            // stored as "date time", which matches the "yyyy-MM-dd HH:mm:ss"
                            // pattern isTokenExpired parses.
                            String expirydatetime = expiryInDeviceZone(strDatetime);
                            sharedPreferences.setDeviceDetails("token_date", expirydatetime);
                            // Must come after both stores: getLedgerdetails reads access_request
                            // back through sharedPreferences for its header.
                            getLedgerdetails();

                            LoggerCustom.i("validate_otp_", log_response);
                        } else {
                            if (jsonObject.has("error"))
                                Toast.makeText(LedgerActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(LedgerActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();
                            // Reopened after the error toast so the user can enter the code again
                            // without asking for a new one.
                            showOtpDialog();
                        }
                        LoggerCustom.i("verifyotp_response_", log_response);
                    } else {
                        showOtpDialog();

                        Toast.makeText(getApplicationContext(), "Not a valid response", Toast.LENGTH_LONG).show();
                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameDiscountingLogs(" 5",tag_verify_otp+"not_a_valid_response"));
                    }
                } catch (Exception e) {
                    showOtpDialog();
                    Toast.makeText(LedgerActivity.this, "Response parsing error " + e.getMessage(), Toast.LENGTH_LONG).show();
                    GPRSService gprsService = new GPRSService();
                    gprsService.write(helper.frameDiscountingLogs(" 5",tag_verify_otp+"Response parsing error:"+e.getMessage()));

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_bar.cancel();
                showOtpDialog();
                LoggerCustom.e("verifyotp_error_", t.getMessage());
                Toast.makeText(LedgerActivity.this, "Something went wrong " + t.getMessage(), Toast.LENGTH_LONG).show();
                GPRSService gprsService = new GPRSService();
                gprsService.write(helper.frameDiscountingLogs(" 5",tag_verify_otp+"Something went wrong "+t.getMessage()));
            }
        });
    }

    // Expiry as "yyyy-MM-dd HH:mm:ss" in the device's time zone, honouring any offset sent
    public static String expiryInDeviceZone(String strDatetime) throws java.text.ParseException {
        String time = strDatetime.split("T")[1];
        // The clock part holds no '-' or '+' other than an offset sign, so the larger index is
        // that sign's position, or -1 when there is none.
        int sign = Math.max(time.indexOf('+'), time.indexOf('-'));
        // A trailing "Z" means UTC. With neither an offset nor "Z" the time is taken as already
        // local and returned unconverted. Java treats "GMT+05:30" as a custom zone ID and falls
        // back to GMT for an ID it can't read.
        String offset = sign >= 0 ? "GMT" + time.substring(sign) : (time.endsWith("Z") ? "GMT" : null);
        // Splitting on the offset characters and then on '.' strips the offset and the fraction:
        // "10:30:00.123Z" becomes "10:30:00.123", then "10:30:00".
        String local = strDatetime.split("T")[0] + " " + time.split("[+\\-Z]")[0].split("\\.")[0];
        if (offset == null) return local;
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        in.setTimeZone(TimeZone.getTimeZone(offset));
        // The output formatter keeps the default zone, so the instant parsed in the sender's
        // offset is printed in device time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(in.parse(local));
    }

    // Copy of the response for logging, with the access token masked
    private String maskAccessToken(JSONObject response) {
        try {
            JSONObject copy = new JSONObject(response.toString());
            JSONObject data = copy.optJSONObject("data");
            if (data != null && data.has("access_token")) {
                data.put("access_token", "****");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Each call builds a new dialog that can't be cancelled, so Back does not close it and the
     * only way out is a non-blank entry. Errors while inflating or showing it are only printed,
     * and the login flow then stops with no dialog on screen.
     */
    private void showOtpDialog() {
        try {
            final View promptsView = View.inflate(LedgerActivity.this, R.layout.dialog_crnalert, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(promptsView);
            alertDialog.setCancelable(false);
            alertDialog.show();
            final EditText txt_crn = promptsView.findViewById(R.id.txt_crnvalue);
            Button btn_ok = promptsView.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected, and the trimmed text is what
                    // gets sent.
                    if (txt_crn.getText().toString().trim().length() > 0) {
                        // Dismissed before validation starts, because the failure paths of
                        // validateOtp open a fresh dialog and would otherwise stack a second one
                        // on top.
                        alertDialog.dismiss();
                        validateOtp(txt_crn.getText().toString().trim());
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter a valid OTP", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the from date without comparing it to the to date, so a from date later than the to
     * date can be stored here. The submit button is what refuses such a range.
     */
    private void showFromDatePicker() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(LedgerActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Months are indexed from 0
                int day_value = monthOfYear + 1;
                String month = "";
                String day = "";
                // Zero padding keeps the "yyyy-MM-dd" shape: monthOfYear 2 becomes 3 and then
                // "03", and day 9 becomes "09".
                if (day_value < 10) {
                    month = "0" + day_value;
                } else {
                    month = "" + day_value;
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = "" + dayOfMonth;
                }
                str_fromdate = String.valueOf(year + "-" + month + "-" + day);

                txt_fromdate.setText(year + "-" + month + "-" + day);
                txt_fromdate.setPaintFlags(txt_fromdate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        }, mYear, mMonth, mDay);
        // Days after the current moment can't be chosen, so neither end of the range can be in the
        // future.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    /**
     * Accepts the picked to date only if it is not earlier than the current from date. A refused
     * pick leaves str_todate and the label unchanged.
     */
    private void showToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(LedgerActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Months are indexed from 0
                int day_value = monthOfYear + 1;
                String month = "";
                String day = "";
                if (day_value < 10) {
                    month = "0" + day_value;
                } else {
                    month = "" + day_value;
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = "" + dayOfMonth;
                }

                // Same pattern as str_fromdate, so both parse the same way and the comparison is
                // made on whole days.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    String picked_todate = String.valueOf(year + "-" + month + "-" + day);

                    // The picked date is kept in a local until it passes, so the field never holds
                    // a to date earlier than the from date.
                    Date strDate = sdf.parse(str_fromdate);
                if (strDate.after(sdf.parse(picked_todate))) {
                    Toast.makeText(LedgerActivity.this, "Invalid from date and to date", Toast.LENGTH_SHORT).show();
                } else {
                    str_todate = picked_todate;
                    txt_todate.setText(year + "-" + month + "-" + day);
                    txt_todate.setPaintFlags(txt_fromdate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);
        // Capped at the current moment, the same as the from picker.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

}
