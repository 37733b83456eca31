/*
 * Signs a driver into a wallet service, then into the app's own login server. On start, a stored
 * token longer than five characters goes straight to a balance check. Otherwise the wallet is
 * asked whether the phone number has an account, and that leads to an OTP being sent. The OTP the
 * driver types is exchanged for a token, which is regenerated with a second key, stored, and then
 * used either to create a wallet or to check the balance. Wallet requests are URLs carrying an
 * HMAC checksum over quoted parameters, and both the wallet-creation and balance paths end in
 * userLogin, which starts tracking, records the shift and opens the home screen.
 */
package com.ralvimex.drive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.helper.OneSignalIdGenerator;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.model.ShiftDetails;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.services.TrackingService;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Utility;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MobikwikLogin extends Activity {

    String cell;
    String merchantname;
    String mid;
    String secret_key;
    /**
     * Shared scratch state: each request builder overwrites msgcode, input and checksum right
     * before using them, so at any moment they only describe the most recent request.
     */
    String msgcode;
    /**
     * A fixed amount sent with the OTP and token requests and included in their signed strings, so
     * changing it changes both the URL and the checksum.
     */
    String amount ="20000";
    /**
     * Token type sent with the OTP, token and regenerate requests and signed as the last value in
     * each of them.
     */
    String tokentype = "1";
    String checksum;
    String input;
    EditText  medttext_otp;
    TextView  txt_resendotp, txt_mobileno;
    SharedPreference  preference;
    Helper helper;
    /**
     * Set to true only when the existence check reports no wallet for the number. It is read after
     * token regeneration to choose wallet creation over a balance check, and it stays false on the
     * stored-token path.
     */
    boolean isNewuser = false;



    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobikwik_login);
        initialize();
        preference = new SharedPreference(MobikwikLogin.this);
        helper = new Helper(MobikwikLogin.this);

        // The stored mobile number is used as the wallet account identifier in every request
        // below.
        cell = preference.getDriverDetails("DRIVERMOBILE");
        txt_mobileno.setText(cell);
        // Must run before either request below, because both build their checksums from
        // secret_key, mid and merchantname.
        getStringValues();
        // A stored token longer than five characters is treated as usable and tried directly;
        // otherwise the flow starts with the account existence check.
        if(preference.getDriverDetails("Token").length()>5){
            checkBalance(preference.getDriverDetails("Token"));
        }else {
            checkUserLogin();
        }
    }
    private void getStringValues() {
        MobikwikLogin.this.getResources().getString(R.string.baseUrl);
        // secret_key signs every wallet request except token regeneration, which reads its own key
        // resource.
        secret_key = MobikwikLogin.this.getResources().getString(R.string.secret_key);
        mid = MobikwikLogin.this.getResources().getString(R.string.mid);
        merchantname = this.getResources().getString(R.string.merchantname);
    }

    private void initialize() {
        txt_resendotp = findViewById(R.id.txt_resendotp);
        medttext_otp = findViewById(R.id.edttext_otp);
        txt_mobileno = findViewById(R.id.txt_mobileno);
        findViewById(R.id.rl_verifybutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected, and the text is sent trimmed.
                if(medttext_otp.getText().toString().trim().length()>0){
                    generateToken(medttext_otp.getText().toString().trim());
                }
                else {
                    Toast.makeText(MobikwikLogin.this,"Invalid Otp",Toast.LENGTH_LONG).show();
                }

            }
        });
        txt_resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend only issues a fresh OTP request, and isNewuser keeps whatever value the
                // earlier check set.
                generateOtp();
            }
        });
    }

    /**
     * Asks the wallet whether cell has an account, using message code 500. The action name is the
     * first quoted value of the signed string and is also sent as the action parameter;
     * processLoginResponse decides what follows.
     */
    private void checkUserLogin() {

        //Calculate Checksum
        msgcode = "500";
        input = calculateCheckSumString("existingusercheck",
                        cell, merchantname, mid,msgcode);
        checksum = calculateCheckSumForService(input,secret_key);

        String url = this.getResources().getString(R.string.checkUserLogin)+"cell="+cell
                +"&msgcode="+msgcode+"&action=existingusercheck&mid="
               +mid+"&merchantname="+merchantname+"&checksum="+checksum;
        RequestManager requestManager = new RequestManager(this,true,"Please Wait..",new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                processLoginResponse(json);

            }

            @Override
            public void onFailure(String errors) {
                showToast(errors);

            }
        });
        requestManager.getUrlData(url);
    }

    private void showToast(String toast_string)
    {
        Toast.makeText(this, toast_string, Toast.LENGTH_SHORT).show();
    }

    /**
     * The two checks run independently. A SUCCESS status sends an OTP for an existing account,
     * while status code 159 or the no-account description marks a new user before sending the OTP.
     * A response matching neither does nothing visible, and a missing key is only logged.
     */
    private void processLoginResponse(JSONObject jsonObj) {
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS"))      //check user logged status of user in wallet
            {
                generateOtp();
            }
            if(jsonObject.getString("statuscode").contains("159") || jsonObject.getString("statusdescription").contains("No Wallet Account is associated with specified cell")){
                isNewuser = true;
                generateOtp();   //otp call

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the wallet for a new user with the regenerated token. It passes code 502 as a
     * literal and signs in the order cell, merchant name, mid, code, token, leaving the shared
     * msgcode field as it was.
     */
    private void createWallet(String token) {
        String checkSumString = calculateCheckSumString(
                cell,  merchantname, mid, "502",token);
        String walletChecksum = calculateCheckSumForService(checkSumString,secret_key);
        String url = MobikwikLogin.this.getResources().getString(R.string.createwalletuser)+"cell="+cell+"&token="+token+
                "&msgcode=502&mid="+
                mid+"&merchantname="+merchantname+"&checksum="+walletChecksum;

        RequestManager requestManager = new RequestManager(MobikwikLogin.this,true,"Please Wait..",new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                processCreateUserResponse(json);

            }

            @Override
            public void onFailure(String errors) {
                showToast(errors);

            }
        });
        requestManager.getUrlData(url);
    }

    private void processCreateUserResponse(JSONObject jsonObj) {

        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS"))
            {
                Toast.makeText(MobikwikLogin.this,jsonObject.getString("statusdescription"),Toast.LENGTH_LONG).show();
                // A freshly created wallet is recorded with a zero balance, since no balance check
                // runs on this path.
                preference.setDriverDetails("MOBIKWIKBALANCE","0");
                userLogin();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exchanges the typed OTP for a token using code 507. The signed string holds amount, cell,
     * merchant name, mid, code, OTP and token type, in that order.
     */
    private void generateToken(String otp) {

        //Calculate Checksum
        msgcode = "507";
        input = calculateCheckSumString(
                amount,cell, merchantname, mid,msgcode,otp,tokentype);
        checksum = calculateCheckSumForService(input,secret_key);
        String url = MobikwikLogin.this.getResources().getString(R.string.tokengenerate)+"cell="+cell
                +"&amount="+amount+"&otp="+otp+"&tokentype="+tokentype+
                "&msgcode="+msgcode+"&mid="+
               mid+"&merchantname="+merchantname+"&checksum="+checksum;

        RequestManager requestManager = new RequestManager(MobikwikLogin.this,true,"Please Wait..",new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                processTokenResponse(json);

            }

            @Override
            public void onFailure(String errors) {
                showToast(errors);

            }
        });
        requestManager.getUrlData(url);
    }
    private void processTokenResponse(JSONObject jsonObj) {
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS"))
            {
            // The token from this step is not stored; only the regenerated one is saved.
            regenerateToken(jsonObject.getString("token"));
            }
            else {
                Toast.makeText(MobikwikLogin.this,jsonObject.getString("statusdescription"),Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses code 507 but signs with a separate key resource and without amount or OTP. Its
     * success handler is the only place the token is written to preferences.
     */
    private void regenerateToken(String token) {

        msgcode = "507";
        String secretKey = this.getResources().getString(R.string.secret_key_regenerate);
        input = calculateCheckSumString(
                cell, merchantname, mid,msgcode,token,tokentype);
        checksum = calculateCheckSumForService(input,secretKey);
        String url = MobikwikLogin.this.getResources().getString(R.string.tokenregenerate)+"cell="+cell
                +"&token="+token+"&tokentype="+tokentype+
                "&msgcode="+msgcode+"&mid="+
               mid+"&merchantname="+merchantname+"&checksum="+checksum;

        RequestManager requestManager = new RequestManager(MobikwikLogin.this,true,"Please Wait..",new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                processregenerateTokenResponse(json);

            }

            @Override
            public void onFailure(String errors) {
                showToast(errors);

            }
        });
        requestManager.getUrlData(url);
    }

    private void processregenerateTokenResponse(JSONObject jsonObj) {
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS"))
            {
                String newToken=jsonObject.getString("token");
                // Saved before branching, so userLogin on either branch sends this token, and the
                // next launch takes the stored-token path in onCreate.
                preference.setDriverDetails("Token",newToken);


                if(isNewuser){
                    createWallet(newToken);
                }
                else{
                    checkBalance(newToken);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an OTP for cell using code 504. It reads its own merchant name resource, and one
     * local variable feeds both the signed string and the URL, so the two always agree.
     */
    private void generateOtp() {

        String tempmerchantname = MobikwikLogin.this.getResources().getString(R.string.merchantname_generateOtp);
        msgcode = "504";
        input = calculateCheckSumString(
                amount,cell, tempmerchantname, mid,msgcode,tokentype);
        checksum = calculateCheckSumForService(input,secret_key);
        String url = MobikwikLogin.this.getResources().getString(R.string.otpgenerate)+"amount="+amount+"&cell="+cell
                +"&tokentype="+tokentype+"&msgcode="+msgcode+"&mid="+
                mid+"&merchantname="+tempmerchantname+"&checksum="+checksum;
        RequestManager requestManager = new RequestManager(MobikwikLogin.this,true,"Please Wait..",new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject json) {
                processOtpResponse(json);

            }

            @Override
            public void onFailure(String errors) {
                showToast(errors);

            }
        });
        requestManager.getUrlData(url);
    }

    /**
     * Whatever the status, the driver only sees the server's description; nothing further happens
     * until an OTP is typed and verified.
     */
    private void processOtpResponse(JSONObject jsonObj) {
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS"))
            {
                Toast.makeText(MobikwikLogin.this,jsonObject.getString("statusdescription"),Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(MobikwikLogin.this,jsonObject.getString("statusdescription"),Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the wallet balance with a stored or fresh token using code 501. For example, with cell
     * C, merchant name M, mid D and token T, the signed string is 'C''M''D''501''T'.
     */
    private void checkBalance(String token) {
        try {
            msgcode = "501";
            input = calculateCheckSumString(cell, merchantname, mid,msgcode,token);
            checksum = calculateCheckSumForService(input,secret_key);

            String url = MobikwikLogin.this.getResources().getString(R.string.userbalance) + "cell=" + cell + "&token=" + token +
                    "&msgcode=" + msgcode + "&mid=" +
                     mid + "&merchantname=" + merchantname + "&checksum=" + checksum;

            RequestManager requestManager = new RequestManager(MobikwikLogin.this, true, "Please Wait..", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject json) {
                    processCheckBalanceResponse(json);
                }

                @Override
                public void onFailure(String errors) {
                    showToast(errors);

                }
            });
            requestManager.getUrlData(url);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void processCheckBalanceResponse(JSONObject jsonObj) {

        try {
            JSONObject jsonObject = jsonObj.getJSONObject("response");

            if(jsonObject.getString("status").contains("SUCCESS")){
                // store balance in shared preferences
                preference.setDriverDetails("MOBIKWIKBALANCE",jsonObject.getString("balanceamount"));

                userLogin();            //call login service
            }
            else {
                // Any non-success status falls back to sending an OTP, so that a new token can be
                // obtained.
                generateOtp();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /** Method used to do login with server */
    private void userLogin() {

        // Builds the app login command from the stored vehicle, mobile, vendor and job type, adds
        // the wallet token saved earlier, and sends it to DriverLoginV2. Any exception here is
        // only logged, and the driver stays on this screen.
        try {
            String vehicleNo = preference.getDriverDetails("VEHICLENO");
            String driverMobile = preference.getDriverDetails("DRIVERMOBILE");
            String vendorName = preference.getDriverDetails("VENDORNAME");
            String jobType = preference.getDriverDetails("JOBTYPE");
            JSONObject object = new JSONObject();
            object.put("loginCMD", new Helper(MobikwikLogin.this).frameLoginData(vehicleNo, driverMobile, vendorName,
                    jobType));

            object.put("Token", preference.getDriverDetails("Token"));
            RequestManager requestManager = new RequestManager(MobikwikLogin.this, true, "Please Wait", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject json) {
                    processUserLoginResponse(json);
                }

                @Override
                public void onFailure(String errors) {
                    showToast(errors);
                }
            });

            requestManager.makeRequest("DriverLoginV2", object);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method used to process the login response sent by Server
     */
    private void processUserLoginResponse(JSONObject jsonobj) {
        // Only a true Status continues; otherwise the server's Response text is shown as a toast.
        try {
            if (jsonobj.getBoolean("Status")) {
                // The check avoids starting a second TrackingService. From Android 8.0 (API 26), a
                // start from the background must use startForegroundService, after which the
                // service has to call startForeground.
                if (!helper.isMyServiceRunning(TrackingService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MobikwikLogin.this.startForegroundService(new Intent(MobikwikLogin.this, TrackingService.class));

                    }else{
                        startService(new Intent(MobikwikLogin.this, TrackingService.class));

                    }
                }
                // Store login details
                preference.setDriverDetails(jsonobj);
                /** Generate the OneSignal ID to the server */
                if (!preference.getBoolean("ISONESIGNALREGISTERED", false)) {

                    // The OneSignal ID is requested only until the ISONESIGNALREGISTERED flag is
                    // set; after that the stored ID is just logged.
                    new OneSignalIdGenerator(MobikwikLogin.this).getOnesignalId();
                } else {

                    Log.d("One Signal UserId >>> ", preference.getString("ONESIGNALID",""));

                }
                /** Shift details*/
                ShiftDetails mShiftDetails = new ShiftDetails();
                // The shift record starts with the server's ShiftId, its GPS odometer value and
                // the current device time.
                mShiftDetails.setInitialValues(jsonobj.getString("ShiftId"), jsonobj.getString("GpsOdometer"),
                        helper.currentDateTime());

                /** Database helper class to push the initial Shift details into database */
                new DatabaseHelper(MobikwikLogin.this).insertShiftDetailsAsync(mShiftDetails, new DatabaseHelper.DatabaseHandler<Void>() {

                    // Runs whatever success reports, so login is marked complete and the home
                    // screen opens either way. The FCM token packet is sent only when a token is
                    // available.
                    @Override
                    public void onComplete(boolean success, Void result) {
                        /** Finally update the Shared Preferences */

                        preference.putBoolean("LOGINSTATUS", true);
                        String refreshedToken = Utility.getFirebaseToken(MobikwikLogin.this);
                        if (refreshedToken != null) {
                            GPRSService gprsService = new GPRSService();
                            gprsService.write(helper.frameFCMTokenPacket(refreshedToken));
                        }
                        Intent intent = new Intent(MobikwikLogin.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so pressing Back on the home screen does
                        // not return to the wallet login.
                        finish();
                    }
                });


            } else {
                showToast(jsonobj.getString("Response"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the HMAC-SHA256 of input under secret_key as 64 lowercase hex characters (32 bytes,
     * two digits each), or null if any step throws. Both strings are converted to bytes with the
     * platform default charset.
     */
    public static String calculateCheckSumForService(String input, String secret_key) {

        Mac sha256_HMAC = null;
        final String HMAC_SHA256 = "HmacSHA256";
        String hash = null;

        try {
            sha256_HMAC = Mac.getInstance(HMAC_SHA256);

            SecretKeySpec keySpec = new SecretKeySpec(secret_key.getBytes(), HMAC_SHA256);
            sha256_HMAC.init(keySpec);
            byte[] mac_data = sha256_HMAC.doFinal(input.getBytes());

            hash = new String(mac_data);

            StringBuilder md5StrBuff = new StringBuilder();

            for (byte b : mac_data) {
                // Masking with 0xFF turns the signed byte into 0–255. For example, byte -86
                // becomes 170 and prints as aa.
                md5StrBuff.append(String.format("%02x", b & 0xFF));
            }

            hash = md5StrBuff.toString();

        } catch (Exception e) {
            hash = null;
        }
        return hash;
    }
    /**
     * Wraps each argument in single quotes and joins them in call order. Null or empty arguments
     * are dropped entirely rather than quoted, so ("500", null, "D") gives '500''D'.
     */
    public static String calculateCheckSumString(String... checkSumArguments) {
        StringBuilder sum = new StringBuilder();
        for (String checkSumArgument : checkSumArguments) {
            if (checkSumArgument != null && !"".equals(checkSumArgument)) {
                sum.append("'");
                sum.append(checkSumArgument);
                sum.append("'");
            }
        }
        return sum.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
