/*
 * Controls app launch. It walks the driver through a fixed chain of runtime permission requests,
 * then decides whether a trip is still in progress and which screen comes next. Each permission
 * step either asks for one permission and waits for onRequestPermissionsResult, or, if the
 * permission is already held, calls the next step directly; the last step runs loadOnCreateData. A
 * stored trip id leads to a trip status check over Volley. The usual path runs openStartScreen,
 * checkConnection, showSnack, showLoginScreen, checkForUpdate, sendDriverStartPacket,
 * processResponse and processIntent, which starts the next activity and finishes this one.
 * Branches share state through the SharedPreference wrapper, chiefly the keys LOGINSTATUS,
 * TRIPAVAILABLE and firebase_trip_id.
 */
package com.ralvimex.drive.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.tracking.RbTracker;
import com.ralvimex.drive.appcontroller.MyApplication;
import com.ralvimex.drive.firebase.FirebaseAuthTokenProvider;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.helper.OneSignalIdGenerator;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.network.Locations;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.receivers.ConnectivityReceiver;
import com.ralvimex.drive.services.ChatHeadService;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.services.TrackingService;
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel;
import com.ralvimex.drive.utilities.EnableGps;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Util;
import com.ralvimex.drive.utilities.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    String TAG = SplashScreen.class.getSimpleName();
    SharedPreference sharedPreferences;
    private ImageView logo;
    private ImageView bgLayout;
    Helper helper;
    /**
     * Remote config instance that showLoginScreen fills with defaults and fetches into;
     * checkForUpdate and processIntent call FirebaseRemoteConfig.getInstance() again and get this
     * same default instance.
     */
    final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set by processResponse either from the server's GoSafe fields or from a built-in default;
     * only the server-supplied value is also written to preferences.
     */
    String gosafedetails;
    /**
     * The offline snackbar, kept so that showSnack can dismiss it when the connection returns;
     * null while none is shown.
     */
    Snackbar snackbar = null;
    /**
     * Forwarded to the next screen as the ServerMsg extra, but only when it is longer than two
     * characters, so the empty default is never sent.
     */
    String serverMsg = "";


    /*To check whether the TrackingService is running or not*/
    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the fully qualified class name against each running service; any exception ends
        // in false. On Android O and later getRunningServices reports only the caller's own
        // services, which covers the check made here, since ChatHeadService belongs to this app.
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Training payload taken from the launching intent; stays null when there is no "value" extra,
     * and passTrainingData then attaches nothing.
     */
    private AllTrainingListModel.TrainingModuleResponse trainingModuleResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        sharedPreferences = new SharedPreference(this);
        helper = new Helper(this);
        // The "value" extra is JSON whose "trainingData" member is itself JSON text that Gson
        // turns into the response model. A missing member or unparsable text raises JSONException,
        // which is rethrown unchecked, so activity creation ends with an exception.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("value") != null) {
            Gson gson = new Gson();
            String str_value = getIntent().getStringExtra("value");
            if (str_value != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(str_value);

                    trainingModuleResponse = gson.fromJson(jsonObj.getString("trainingData"), AllTrainingListModel.TrainingModuleResponse.class);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        }
        // Requests a new Firebase database auth token when the current one is not valid; it runs
        // before the permission chain, so it happens whatever the driver grants.
        if (!Util.INSTANCE.isFirebaseDbAuthenticated(this)) {
            FirebaseAuthTokenProvider.INSTANCE.makeApiCallToGetNewAuthToken(this);
        }
        logo = findViewById(R.id.logo);
        bgLayout = findViewById(R.id.bg_layout);
        // A TrackingService left running is stopped at launch; processResponse starts it again
        // only when no trip id is stored, and initRbTracker stops it again when a trip is
        // confirmed running.
        if (helper.isMyServiceRunning(TrackingService.class)) {
            stopService(new Intent(SplashScreen.this, TrackingService.class));
        }
        logo.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_ryde_splash_logo));
        Glide.with(this).load(R.drawable.ic_frame_bg_ryde).into(bgLayout);
        logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoomin));

        // Starts the permission chain; everything after it, including navigation away from this
        // screen, continues from the chain's callbacks.
        checkRuntimePermissions();

        Utility.initialiseFirebaseAnalytics(this);
    }

    private void initRbTracker() {
        // Reached only after the trip status call reports a running trip; location pushes are
        // tagged with the stored trip id, so that id must still be in preferences at this point.
        RbTracker rbTracker = RbTracker.INSTANCE;
        rbTracker.initRBTracker(this);
        rbTracker.startLocationPush(
                this,
                sharedPreferences.getString("firebase_trip_id","")
                );

        if (helper.isMyServiceRunning(TrackingService.class)) {
            stopService(new Intent(SplashScreen.this, TrackingService.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this activity so that connectivity changes reach onNetworkConnectionChanged.
        // Because a reconnect calls showSnack, and showSnack calls showLoginScreen, each reconnect
        // can re-enter the launch flow.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /*
     * checks individual run time permission
     * */
    private void checkRuntimePermissions() {
        // Entry point of the chain by API level: 33 and above asks for notifications first (code
        // 10); below 23, permissions are granted at install time, so data loads at once; otherwise
        // the chain starts with fine location.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            requestNotification();
        } else if (sdkVersion < Build.VERSION_CODES.M) {
            loadOnCreateData();
            //Do everything what needs in splash screen
        } else {
            requestAccessFineLocation();
        }
    }

    /**
     * Callback received when a permission request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes from an interrupted request. Returning here leaves the chain
        // at the step where it stopped.
        if (grantResults.length == 0) {
            return;
        }
        // Each request code maps to the step that issued it, and a grant (value 0,
        // PackageManager.PERMISSION_GRANTED) calls the next step. The order is 10 notification, 1
        // fine location, 2 coarse location, 4 phone state, 3 call, 5 read storage or images, 6
        // write storage, 7 camera, 9 audio, then loadOnCreateData. Only grantResults[0] is read
        // because each request carries a single permission. A denial shows an indefinite snackbar
        // and stops the chain.
        if (requestCode == 1) {
            if (grantResults[0] == 0) {
                requestAccessCoarseLocation();
            } else {
                showPermissionSnackBar("Please grant location permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 2) {
            if (grantResults[0] == 0) {
                requestReadPhoneState();
            } else {
                showPermissionSnackBar("Please grant location permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 4) {
            if (grantResults[0] == 0) {
                requestCall();
            } else {
                showPermissionSnackBar("Please grant phone permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 3) {
            if (grantResults[0] == 0) {
                requestReadExternal();
            } else {
                showPermissionSnackBar("Please grant call permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 5) {
            if (grantResults[0] == 0) {
                requestWriteExternal();
            } else {
                showPermissionSnackBar("Please grant read storage permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 6) {
            if (grantResults[0] == 0) {
                requestCamera();
            } else {
                showPermissionSnackBar("Please grant write storage permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 7) {
            if (grantResults[0] == 0) {
                requestAudio();
            } else {
                showPermissionSnackBar("Please grant camera permission from settings or reload the app to continue");
            }
        }
        if (requestCode == 9) {
            if (grantResults[0] == 0) {
                loadOnCreateData();
            } else {
                showPermissionSnackBar("Please grant record audio permission from settings or reload the app to continue");
            }
        }
        // Code 10 is handled only on API 33 and above, matching the only place requestNotification
        // issues it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requestCode == 10) {
                if (grantResults[0] == 0) {
                    requestAccessFineLocation();
                } else {
                    showPermissionSnackBar("Please grant notification permission from settings or reload the app to continue");
                }
            }
        }
    }

    private void requestNotification() {
        // First step on API 33 and above: waits for callback code 10 when notifications are not
        // allowed, otherwise moves straight to location.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    10);

        } else {
            requestAccessFineLocation();
        }
    }

    private void requestAccessFineLocation() {

        // Same pattern as every step: ask and wait for callback code 1 when the permission is
        // missing, otherwise continue at once to coarse location.
        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);

        } else {
            requestAccessCoarseLocation();
        }

    }

    private void requestAccessCoarseLocation() {

        // Uses code 2; when held, the chain continues with the phone state step.
        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);

        } else {
            requestReadPhoneState();
        }
    }

    private void requestReadPhoneState() {
        // Uses code 4; a grant or an existing permission leads to the call permission step.
        // initPreferences also calls this step, so a grant there resumes the chain from
        // requestCall.
        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    4);

        } else {
            requestCall();
        }
    }

    private void requestCall() {
        // Uses code 3; continues with the storage read step.
        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    3);

        } else {
            requestReadExternal();
        }

    }

    private void requestReadExternal() {
        String permission;
        // On API 33 and above, reading broad storage is replaced by READ_MEDIA_IMAGES; either
        // permission uses code 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    5);

        } else {
            requestWriteExternal();
        }

    }

    private void requestWriteExternal() {
        // Write storage is skipped on API 33 and above, so the chain goes straight to the camera
        // step; below that, it uses code 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestCamera();
        } else {
            if (ContextCompat.checkSelfPermission(SplashScreen.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        6);

            } else {
                requestCamera();
            }
        }
    }

    private void requestCamera() {
        // Uses code 7; continues with audio.
        if (ContextCompat.checkSelfPermission(SplashScreen.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    7);

        } else {
            requestAudio();
        }
    }

    private void requestAudio() {
        // Last permission in the chain (code 9); when it is already held, loadOnCreateData runs
        // directly, with no callback.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    9);

        } else {
            loadOnCreateData();
        }
    }

    /**
     * To load on create data
     */
    private void loadOnCreateData() {
        try {
            // Language and device id are set up before any branch that may leave this screen.
            initializeView();
            initPreferences();
            Log.d("___on create", "on create");
            // A trip status check needs both a non-empty trip id and TRIPAVAILABLE true. For
            // example, a stored id with TRIPAVAILABLE false goes straight to openStartScreen.
            if (!sharedPreferences.getString("firebase_trip_id",
                            "").isEmpty() &&
                    sharedPreferences.getBoolean(
                            "TRIPAVAILABLE",
                            false)
            ) {
                callTripStatusApi();
            } else{
                openStartScreen();
            }


        } catch (Exception ex) {
            // Any exception falls back to checkConnection, which still reaches showLoginScreen
            // when the device is online.
            ex.printStackTrace();
            checkConnection();
        }
    }

    private void callTripStatusApi() {
        // The progress dialog shown here is hidden in the success listener, the error listener and
        // the JSON failure path.
        Util.INSTANCE.showDialog(this,"");
        // The stored trip id becomes the last path segment of the status URL.
        final String tripStatusUrl = "https://service-api.example/rydecaptain/api/partner/trips/status/"+sharedPreferences.getString("firebase_trip_id","");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, tripStatusUrl, null, response -> {
            Util.INSTANCE.hideDialog(this);

            try {
                boolean tripRunning = false;
                if (response != null) {
                    // Expects a "data" array and reads tripRunning from its first element. An
                    // empty array or a missing key raises JSONException, and the catch below opens
                    // the start screen without clearing the stored trip id.
                    JSONArray array = response.getJSONArray("data");
                    tripRunning = array.getJSONObject(0).getBoolean("tripRunning");
                }
                // When the trip is running, the tracker starts. A logged-in driver goes through
                // processIntent, which, with TRIPAVAILABLE true, reopens the stored last activity;
                // a logged-out driver goes to login with any training payload.
                if (tripRunning) {
                    initRbTracker();
                    if (sharedPreferences.getBoolean(
                                "LOGINSTATUS",
                                false)) {
                            processIntent();
                    }else{
                            Intent i = new Intent(this, RydeLoginActivity.class);
                           passTrainingData(i);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // When the trip is not running, location pushes stop and the trip id is
                        // cleared, so the next launch skips this check; auditflowcomplete is reset
                        // before the usual path.
                        RbTracker.INSTANCE.stopLocationPush(this);
                        sharedPreferences.putString("firebase_trip_id","");
                        sharedPreferences.putBoolean("auditflowcomplete",false);

                    openStartScreen();
                    }

            } catch (JSONException e) {
                e.printStackTrace();
                Util.INSTANCE.hideDialog(this);
                openStartScreen();

            }




        }
        , error -> {
                // A network or HTTP error takes the usual path and keeps the stored trip id, so
                // the next launch checks the trip again.
                Util.INSTANCE.hideDialog(this);

                openStartScreen();



        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth header's name comes from R.string.auth_token, and its value is the
                // session id stored under the key R.string.session_id, or an empty string when
                // none is stored.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                final SharedPreference sharedPreference = new SharedPreference(SplashScreen.this);
                String token = sharedPreference.getString(getString(R.string.session_id), "");
                headers.put(getString(R.string.auth_token), token);
                return headers;
            }

        };
        // A new queue is made for each call, and the finished-request listener stops it once its
        // single request completes, so its worker threads do not stay alive.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(jsonObjReq);
    }

    private void openStartScreen(){



        // Any running ChatHeadService is stopped before the usual launch path continues.
        if (isMyServiceRunning(ChatHeadService.class)) {
            stopService(new Intent(SplashScreen.this, ChatHeadService.class));
        }
        try {
            // The token is framed by helper and written through GPRSService; a null token skips
            // the write, and any failure is only logged, so the flow still reaches
            // checkConnection.
            String token = Utility.getFirebaseToken(this);
            Log.d("fcm token-->","tokennull--->" + token);
            if(token != null){
                GPRSService fcmTokenCommand = new GPRSService();
                fcmTokenCommand.write(helper.frameFCMTokenPacket(token));
                Log.d("fcm token-->","tokennotnull--->" + token);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Every route through this method ends in checkConnection, which leads to showLoginScreen
        // only when online.
        checkConnection();

    }

    /**
     * To check whether the app needs to be updated or not
     * This method fetches those config values from firebase and checks.
     */
    private void checkForUpdate() {
        try {
            // Reads whatever remote config values are active at call time. showLoginScreen calls
            // this method right after starting a fetch, not inside the fetch listener, so a run
            // sees the defaults or values activated on an earlier run.
            final FirebaseRemoteConfig mFirebaseRemoteConfigNew = FirebaseRemoteConfig.getInstance();
            final String forceUpdateCurrentVersion = mFirebaseRemoteConfigNew.getString("force_update_current_version");
            final String appVersion = Utility.getAppVersion(this);
            boolean forceUpdateRequired = mFirebaseRemoteConfigNew.getBoolean("force_update_required");
            // In each of the three branches, a logged-out driver goes to the login screen and a
            // logged-in driver continues with sendDriverStartPacket; the version comparison does
            // not change the destination.
            if (forceUpdateRequired) {
                if (!TextUtils.equals(forceUpdateCurrentVersion, appVersion)) {
                    SharedPreference sharedPreference = new SharedPreference(getApplicationContext());
                    boolean loginstatus = sharedPreference.getBoolean("LOGINSTATUS", false);
                    if (!loginstatus) {
                        Intent i = new Intent(SplashScreen.this, RydeLoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        sendDriverStartPacket();
                    }
                } else {
                    SharedPreference sharedPreference = new SharedPreference(getApplicationContext());
                    boolean loginstatus = sharedPreference.getBoolean("LOGINSTATUS", false);
                    if (!loginstatus) {
                        Intent i = new Intent(SplashScreen.this, RydeLoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        sendDriverStartPacket();
                    }
                }
            } else {
                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());
                boolean loginstatus = sharedPreference.getBoolean("LOGINSTATUS", false);
                if (!loginstatus) {
                    Intent i = new Intent(SplashScreen.this, RydeLoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    sendDriverStartPacket();
                }
            }
        } catch (Exception ex) {
            // An exception sends the driver to HomeActivity with the training payload and any
            // server message.
            ex.printStackTrace();
            System.out.println("Exception in 1nd block " + new Exception().getStackTrace()[0].getMethodName() + " --> " + ex.toString());
            final Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
            passTrainingData(intent);
            if (serverMsg != null && serverMsg.length() > 2) {
                intent.putExtra("ServerMsg", serverMsg);
            }
            startActivity(intent);
            finish();


        }

    }

    private void passTrainingData(Intent intent) {
        // The payload is attached under notification_data only when onCreate parsed one.
        if (trainingModuleResponse != null) {
            intent.putExtra("notification_data", trainingModuleResponse);
        }
    }

    private void initializeView() {
        try {
            LinearLayout linearLayout = findViewById(R.id.linearLayout);//To show snackbar
            // Replaces the helper created in onCreate with a new instance before the language is
            // applied.
            helper = new Helper(this);
            readLangSetting();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Read the selected language from the preferences
     */
    private void readLangSetting() {
        try {
            Configuration config = this.getResources().getConfiguration();
            // The language comes from the default shared preferences, not from the
            // SharedPreference wrapper. An empty value changes nothing. For example, LANG "fr" on
            // an English configuration sets the default locale to French and updates the
            // resources, so later string lookups resolve in French.
            String lang = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("LANG", "");

            if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                config.locale = locale;
                getResources().updateConfiguration(config,
                        getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * check internet availability
     */
    private void checkConnection() {
        try {
            // The result drives showSnack, which either continues the launch flow or shows the
            // offline message.
            boolean isConnected = ConnectivityReceiver.isConnected(this);
            showSnack(isConnected);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initPreferences() {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // A device id is filled in only once; later launches find DEVICEIMEI set and skip this
            // step.
            String mDomainName = sharedPreferences.getString("DOMAINNAME", "");
            /*DeviceIMEI*/
            String mDeviceIMEI = sharedPreferences.getString("DEVICEIMEI", "");
            if (mDeviceIMEI.length() == 0) {
                // When phone state is not granted, it is requested here, and a grant resumes the
                // permission chain from requestCall. The stored value is ANDROID_ID, which needs
                // no permission.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestReadPhoneState();
                }
                String deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                sharedPreferences.putString("DEVICEIMEI", deviceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        try {
            // Any status other than SUCCESS returns false: a resolvable problem shows the Play
            // services error dialog with request code 0, otherwise the activity finishes. An
            // exception leaves the result true.
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result,
                            0).show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                    finish();
                }
                return false;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return true;
    }

    /**
     * To show LoginScreen
     */
    private void showLoginScreen() {
        try {
            // Location is checked again because this method is also reached on reconnects; when
            // either location permission is missing, the chain restarts from fine location.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestAccessFineLocation();

            } else {
                try {
                    // Continuing needs both Play services and GPS; otherwise EnableGps is
                    // constructed, and the flow goes no further on this call.
                    if (checkPlayServices() && Locations.isGPSTurnedOn(this)) {
                        // The token is cached once: ISFCMREGISTERED is set only when a non-null
                        // token is obtained, so a null token is tried again on the next call.
                        if (!sharedPreferences.getBoolean("ISFCMREGISTERED", false)) {
                            String token = Utility.getFirebaseToken(this);
                            if(token != null){
                                sharedPreferences.putBoolean("ISFCMREGISTERED", true);
                                sharedPreferences.putString("FCMTOKENID", token);
                                Log.e("FCM Token >>> ", token);

                            }

                        }
                        Toast.makeText(this, String.valueOf(
                                new SharedPreference(getApplicationContext()).getBoolean("LOGINSTATUS", false)), Toast.LENGTH_LONG);

                        // These defaults apply until fetched values are activated; checkForUpdate
                        // reads force_update_required and force_update_current_version from them.
                        firebaseDefaultMap = new HashMap<>();
                        firebaseDefaultMap.put("force_update_required", false);
                        firebaseDefaultMap.put("facemask_validation_required", false);
                        firebaseDefaultMap.put("force_update_current_version", "1.0.0");
                        firebaseDefaultMap.put("primary_domain", "https://www.primary-domain.example");
                        firebaseDefaultMap.put("audit_screen_number", 1);
                        firebaseDefaultMap.put("driver_audit_flow", true);
                        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
                        // Fetches at most once every 60 seconds, and fetch(60) also accepts cached
                        // values up to 60 seconds old. On success, activate makes the values
                        // visible to later reads only, not to the checkForUpdate call made just
                        // below.
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(60)
                                .build();
                        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                        mFirebaseRemoteConfig.fetch(60)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.e(TAG, "remote config is fetched.");
                                            mFirebaseRemoteConfig.activate();
                                            Log.e(TAG, "Fetched value--->" + mFirebaseRemoteConfig.getString("force_update_required"));
                                            Log.e(TAG, "Fetched value--->" + mFirebaseRemoteConfig.getString("force_update_current_version"));
                                        }
                                    }
                                });

                        checkForUpdate();
                    } else {
                        //turns on GPS
                        EnableGps enableGps = new EnableGps(this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendDriverStartPacket() {
        try {
            JSONObject input = new JSONObject();
            try {
                // The startup command payload is framed by helper and sent under the StartupCmd
                // key.
                input.put("StartupCmd", helper.frameStartCmdData());
                Log.e("DriverStartPacket-->", "input---->" + input);
            } catch (JSONException e) {
                e.printStackTrace();
                processIntent();
            }

            // Sent as the "StartupCommand" request. A response goes to processResponse; a failure
            // routes with the stored login state through processIntent.
            RequestManager manager = new RequestManager(this,
                    false,
                    "", new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("DriverStartPacket-->", "response---->" + response);
                    processResponse(response);
                }

                @Override
                public void onFailure(String result) {
                    processIntent();
                }
            });
            manager.makeRequest("StartupCommand", input);
        } catch (Exception ex) {
            // An exception reruns openStartScreen, which goes through the connectivity path and
            // showLoginScreen again when online.
            ex.printStackTrace();
            openStartScreen();
        }
    }

    /**
     * To process the response
     */
    private void processResponse(JSONObject response) {
        String driverid;
        String vehicleId;
        try {
            // A false Status, or any JSONException in the steps below, sends the driver to the
            // login screen. Preferences written before the failing step keep their new values.
            if (response.getBoolean("Status")) {
                // OneSignalIdGenerator runs until ISONESIGNALREGISTERED is set; after that, the
                // stored id is only logged.
                if (!sharedPreferences.getBoolean("ISONESIGNALREGISTERED", false)) {
                    OneSignalIdGenerator oneSignalIdGenerator = new OneSignalIdGenerator(this);
                    oneSignalIdGenerator.getOnesignalId();
                } else {
                    Log.d("One Signal UserId >>> ", sharedPreferences.getString("ONESIGNALID", ""));
                }
                Log.e("Amount Hide Splash", "" + response.getString("AmountHidestatus"));


                //Start Tracking Service If No trip is ongoing
                if (sharedPreferences.getString("firebase_trip_id","").isEmpty() &&
                 !helper.isMyServiceRunning(TrackingService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(SplashScreen.this, TrackingService.class));
                    } else {
                        startService(new Intent(SplashScreen.this, TrackingService.class));
                    }
                }
                if (response.has("Driver_inventoryType")) {
                    // Only an exact "RYD" stores true; any other value stores false, and an absent
                    // key leaves the previous value.
                    sharedPreferences.putBoolean("is_ryde_driver", response.getString("Driver_inventoryType").equals("RYD"));
                }
                if (response.has("IsBrandingCheckRequired")) {
                    sharedPreferences.putBoolean("branding_check_required", response.getBoolean("IsBrandingCheckRequired"));
                }

                GPRSService fcmTokenCommand = new GPRSService();
                // Falls back to "NA" when showLoginScreen never stored a token.
                fcmTokenCommand.write(helper.frameFCMTokenPacket(sharedPreferences.getString("FCMTOKENID", "NA")));
                sharedPreferences.setDriverDetails(response);
                // The status arrives as a string: "true" in any case gives true, while "1", "yes"
                // or "false" give false.
                sharedPreferences.putBoolean("AMOUNTHIDESTATUS", Boolean.parseBoolean(response.getString("AmountHidestatus")));
                // Accepts either SafeLogin together with GoSafeData, or GOSAFEDATA alone.
                // GoSafeData wins when both are present, and optBoolean gives false when SafeLogin
                // is absent. Otherwise SafeLogin is stored false, and the default string is kept
                // only in the field.
                if ((response.has("SafeLogin") && response.has("GoSafeData")) || (response.has("GOSAFEDATA"))) {

                    sharedPreferences.putBoolean("SafeLogin", response.optBoolean("SafeLogin", false));
                    gosafedetails = response.has("GoSafeData") ? response.getString("GoSafeData") : response.getString("GOSAFEDATA");
                    sharedPreferences.putString("GOSAFEDATA", gosafedetails);
                    Log.e("before------>", "--->sharedpref" + sharedPreferences.getBoolean("SafeLogin", false));
                } else {
                    sharedPreferences.putBoolean("SafeLogin", false);
                    gosafedetails = "$GOSAFEDATA|arogya_setu~0|training_video~0|infographic_card~0|sanitization_kit~0|#";
                }

                // Missing DrivingEmpid or VehicleId throws here, which routes to login after the
                // earlier writes.
                driverid = response.getString("DrivingEmpid");
                vehicleId = response.getString("VehicleId");
                sharedPreferences.putString("VEHICLEID", vehicleId);
                sharedPreferences.putString("DRIVERID", driverid);

                processIntent();
            } else {
                Intent i = new Intent(this, RydeLoginActivity.class);
                startActivity(i);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Intent i = new Intent(this, RydeLoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    HashMap<String, Object> firebaseDefaultMap;

    /**
     * To process the intent
     */
    private void processIntent() {
        try {
            Log.d("___On Process intent", "PROCESS");
            Class<?> cls = null;

            Log.e("in------>", "processIntent");
            // Routes logged-in drivers with an available trip to their last screen, other
            // logged-in drivers to HomeActivity, and everyone else to login; each route finishes
            // this activity.
            if (sharedPreferences.getBoolean("LOGINSTATUS", false)) {
                if (sharedPreferences.getBoolean("TRIPAVAILABLE", false)) {
                    Log.e("in------>", "11111--->processIntent");
                    try {
                        // The last screen is stored as a class name and restored by reflection,
                        // with HomeActivity as the default when no name is stored. A name that no
                        // longer resolves falls back to HomeActivity in the catch below.
                        cls = Class.forName(sharedPreferences.getString("LASTACTIVITY", HomeActivity.class.getName()));
                        Intent i = new Intent(SplashScreen.this, cls);
                        passTrainingData(i);
                        if (serverMsg != null && serverMsg.length() > 2) {
                            i.putExtra("ServerMsg", serverMsg);
                        }
                        startActivity(i);
                        finish();
                    } catch (ClassNotFoundException ex) {
                        System.out.println("Exception in 1nd block " + new Exception().getStackTrace()[0].getMethodName() + " --> " + ex.toString());
                        cls = HomeActivity.class;
                        final Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        passTrainingData(intent);
                        if (serverMsg != null && serverMsg.length() > 2) {
                            intent.putExtra("ServerMsg", serverMsg);
                        }
                        startActivity(intent);
                        finish();
                    }

                }
                else {

                    Log.e("in------>", "2222--->processIntent");

                    Log.e("in------>", "222--->INprocessIntent" + sharedPreferences.getBoolean("SafeLogin", false));
                    long delayTime = FirebaseRemoteConfig.getInstance().getLong("go_safe_display_duration");

                    Log.e("in------>", "33333--->processIntent");
                    try {
                        cls = HomeActivity.class;
                        final Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        passTrainingData(intent);
                        if (serverMsg != null && serverMsg.length() > 2) {
                            intent.putExtra("ServerMsg", serverMsg);
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }


                }

            } else {
                try {
                    // Logged-out drivers get the server message but not the training payload.
                    cls = RydeLoginActivity.class;
                    final Intent intent = new Intent(SplashScreen.this, RydeLoginActivity.class);
                    if (serverMsg != null && serverMsg.length() > 2) {
                        intent.putExtra("ServerMsg", serverMsg);
                    }
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("___On Process intent", cls.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        try {
            // Called by the connectivity receiver after onStart registered this activity; the same
            // showSnack logic applies as at launch.
            showSnack(isConnected);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPermissionSnackBar(String message) {
        // Anchored to linearLayout and shown indefinitely. GRANT opens this app's system settings
        // page, built from a package URI of its own package name, with request code 101.
        Snackbar permissionSnackbar = Snackbar.make(findViewById(R.id.linearLayout),
                message,
                Snackbar.LENGTH_INDEFINITE).setAction("GRANT", view -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        });
        permissionSnackbar.show();
    }

    /***
     *  To show snackbar message
     ***/
    private void showSnack(boolean isConnected) {
        try {
            int color = Color.WHITE;

            // When online, the launch flow continues on every call, and any offline snackbar is
            // dismissed and dropped. When offline, a new indefinite snackbar shows the error text
            // in red at size 17 until the connection returns.
            if (isConnected) {
                showLoginScreen();
                if (snackbar != null) {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    snackbar = null;
                }
            } else {
                String message = getResources().getString(R.string.error_internet);
                color = Color.RED;
                snackbar = Snackbar
                        .make(findViewById(R.id.linearLayout), message, Snackbar.LENGTH_INDEFINITE);

                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(color);
                textView.setTextSize(17);
                snackbar.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
