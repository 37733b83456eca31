/*
 * Checks the credentials and the runtime phone permissions, then saves the application context in
 * SdkConfig and returns a Config carrying the signing-certificate hash. BelnonorVerification's
 * constructor registers the call receiver with the context saved here, so Build has to succeed
 * first.
 */
package com.belnonor.verification;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belnonor.verification.exceptions.ConfigBuilderException;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;

/**
 * Checks the credentials and the phone permissions the flash-call check needs (call state, and
 * the call log for the caller's number), then builds the Config.
 */
public class ConfigBuilder {
    /**
     * Checked in this order, and Build throws for the first one not granted, so an app missing
     * both is told about READ_PHONE_STATE.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

    private final String appId;
    private final String accountSid;
    private final String appSecret;
    private final Activity activity;

    public ConfigBuilder(String appId, String accountSid, String appSecret, Activity activity) {
        this.appId = appId;
        this.accountSid = accountSid;
        this.appSecret = appSecret;
        this.activity = activity;
    }

    public Config Build() throws ConfigBuilderException, PermissionNotGrantedException {
        if (isBlank(appId) || isBlank(accountSid) || isBlank(appSecret) || activity == null)
            throw new ConfigBuilderException("App id, account sid, secret and activity are required");
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                throw new PermissionNotGrantedException(permission);
        }
        // Saved only after every check passes, so a failed Build leaves any earlier context in
        // place.
        SdkConfig.getInstance().setContext(activity.getApplicationContext());
        return new Config(appId, accountSid, appSecret, Utils.getAppSignature(activity));
    }

    /**
     * Whitespace-only values such as "  " fail just like null.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
