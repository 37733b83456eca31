/*
 * Callers chain with(context), optionally onUpdateNeeded(listener), then check(). The Builder
 * holds both values, and its check() builds a one-off checker from them and runs it at once.
 * Without a listener nothing happens. The decision reads the remote config singleton on every
 * call, so it reflects whatever values that singleton holds when check() runs. The static
 * isForceUpdateRequired() gives the same answer without a listener, using the application instance
 * as its context.
 */
package com.ralvimex.drive.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralvimex.drive.appcontroller.MyApplication;
import com.ralvimex.drive.utilities.Utility;

/**
 * Compares the version remote config names as current (defaults set in MyApplication) with the
 * installed one. While an update is required and they differ, the listener gets the store URL.
 */
public class ForceUpdateChecker {

  private static final String KEY_UPDATE_REQUIRED = "force_update_required";
  private static final String KEY_CURRENT_VERSION = "force_update_current_version";
  private static final String KEY_UPDATE_URL = "force_update_store_url";

  private final Context context;
  private final OnUpdateNeededListener onUpdateNeededListener;

  public interface OnUpdateNeededListener {
    void onUpdateNeeded(String updateUrl);
  }

  public static Builder with(Context context) {
    return new Builder(context);
  }

  private ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
    this.context = context;
    this.onUpdateNeededListener = onUpdateNeededListener;
  }

  public static boolean isForceUpdateRequired() {
    return isForceUpdateRequired(MyApplication.getInstance());
  }

  /**
   * True only when the flag is on and the two version strings differ; TextUtils.equals treats two
   * nulls as equal. Example: flag true, remote "2.1", installed "2.0" gives true, while remote
   * "2.0" gives false.
   */
  private static boolean isForceUpdateRequired(Context context) {
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    return remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)
        && !TextUtils.equals(remoteConfig.getString(KEY_CURRENT_VERSION), Utility.getAppVersion(context));
  }

  private void check() {
    if (onUpdateNeededListener != null && isForceUpdateRequired(context)) {
      onUpdateNeededListener.onUpdateNeeded(FirebaseRemoteConfig.getInstance().getString(KEY_UPDATE_URL));
    }
  }

  public static class Builder {

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
      this.onUpdateNeededListener = onUpdateNeededListener;
      return this;
    }

    public void check() {
      new ForceUpdateChecker(context, onUpdateNeededListener).check();
    }
  }
}
