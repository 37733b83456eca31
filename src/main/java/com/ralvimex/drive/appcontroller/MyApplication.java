package com.ralvimex.drive.appcontroller;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.network.NetworkCheckInterceptor;
import com.ralvimex.drive.network.RydeCaptainNetworkCallInterceptor;
import com.ralvimex.drive.receivers.ConnectivityReceiver;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.Utility;

import in.redbus.networkmodule.NetworkManagerImpl;
import in.redbus.networkmodule.config.ConfigProvider;
import in.redbus.networkmodule.config.LogConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class MyApplication extends Application implements Configuration.Provider {

  private static MyApplication mInstance;
  private static Context context;



  @Override
  public void onCreate() {
    super.onCreate();
    // Any exception here is logged and swallowed, so a failing step skips the steps after it but
    // does not stop the app from starting.
    try {
      // Set first, because getInstance() returns null until this runs and ApiClient reads
      // preferences through it.
      context = getApplicationContext();
      mInstance = this;
      upgradeSecurityProvider();
      initNetworkDefaultConfig("");
      initNetworkLogConfig();
      FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

      FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

      // These values apply until a fetched config has been activated.
      Map<String, Object> defaults = new HashMap<>();
      defaults.put("force_update_required", false);
      defaults.put("force_update_current_version", "1.0.0");
      defaults.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.sun.fleetowner");
      firebaseRemoteConfig.setDefaultsAsync(defaults);
      // Fetches with a 60-second cache expiry. Only on success is fetchAndActivate called, which
      // makes the fetched values visible.
      firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
          if (task.isSuccessful()) {
            Log.d(getClass().getSimpleName(), "remote config is fetched.");
            firebaseRemoteConfig.fetchAndActivate();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initNetworkDefaultConfig(String defaultConfig) {
    // An empty argument selects the built-in configuration: 60-second timeouts and 3 retries
    // spaced 3 seconds apart.
    if (TextUtils.isEmpty(defaultConfig)) {
      /*  requestTimeOut :  Default connection timeout for new connections
      readTimeOut    :  Default read timeout for new connections .
      writeTimeOut   :  Default write timeout for new connections .
      retryCount     :  Default retry count
      retryStepSize  :  Default retry interval for retry
      maxRetryAvailable : Max retry availabble .
      retryTimeUnit : Retry interval time unit .
      baseUrl :  Default base url .
       */
      defaultConfig = "{\"requestTimeOut\": 60," +
          "\"readTimeOut\": 60," +
          "\"writeTimeOut\": 60," +
          "\"retryCount\": 3," +
          "\"retryStepSize\": 3," +
          "\"maxRetryAvailable\": 3," +
          "\"retryTimeUnit\": \"SECONDS\"," +
          "\"isDebug\": true," +
          "\"baseUrl\": \"https://capipp.lorralin.com/api/\"}";
    }

    // The module is initialised before its interceptors and config are set.
    NetworkManagerImpl.Companion.getInstance().initNetworkModule(this);
    NetworkManagerImpl.Companion.getInstance().setDefaultInterceptor(new NetworkCheckInterceptor(this));
    NetworkManagerImpl.Companion.getInstance().setDefaultInterceptor(new RydeCaptainNetworkCallInterceptor<>());
    NetworkManagerImpl.Companion.getInstance().setDefaultConfig(defaultConfig);
  }

  // MRI logs of the network module's calls, sent to the log endpoint with these values.
  private void initNetworkLogConfig() throws PackageManager.NameNotFoundException {
    LogConfig logConfig = new LogConfig();
    logConfig.isLoggingEnable = true;
    logConfig.logEndPoint = "https://mri-logs.example/api/v1/logs";
    logConfig.gaClientId = String.valueOf(new Helper(this).getIMEINO());
    logConfig.gaSessionId = logConfig.mriSessionId = UUID.randomUUID().toString();
    logConfig.eventSource = "DriverApp";
    logConfig.appversion = Utility.getAppVersion(this);
    logConfig.appVersionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode());
    logConfig.oSVersion = Build.VERSION.RELEASE;
    logConfig.country = "IN";
    logConfig.selectedCurrency = "INR";
    logConfig.language = Locale.getDefault().getLanguage();
    ConfigProvider.INSTANCE.setLogConfig(logConfig);
  }

  // WorkManager initialises on demand from this (its manifest initializer is not merged).
  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }

  public static synchronized MyApplication getInstance() {
    return mInstance;
  }


  /**
   * Stored in a static field, so only the most recently registered listener is kept.
   */
  public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
    try {
      ConnectivityReceiver.connectivityReceiverListener = listener;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void upgradeSecurityProvider() {
    // Runs asynchronously and does not delay start-up. Success needs no action; on failure the
    // user gets a Play services error notification that offers recovery.
    ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
      @Override
      public void onProviderInstalled() {

      }

      @Override
      public void onProviderInstallFailed(int error, Intent recoveryIntent) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        googleApiAvailability.showErrorNotification(MyApplication.this, error);
      }
    });
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();

  }

  @Override
  public void onTrimMemory(final int level) {
    super.onTrimMemory(level);

    try {
      // The hidden-UI level is only logged; only the three RUNNING levels below send an alert.
      if (level == TRIM_MEMORY_UI_HIDDEN) {
        Log.d("TRIM_MEMORY", "TRIM_MEMORY_UI_HIDDEN");
      }

      if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
        // Each alert is tagged "^GeneralService" before it is written out.
        new GPRSService().write(new Helper(context).frameLowMemoryAlert("MEMORY_RUNNING_MODERATE") + "^GeneralService");
      }

      if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
        new GPRSService().write(new Helper(context).frameLowMemoryAlert("MEMORY_RUNNING_LOW") + "^GeneralService");
      }

      if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
        new GPRSService().write(new Helper(context).frameLowMemoryAlert("MEMORY_RUNNING_CRITICAL") + "^GeneralService");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
