/*
 * Static helpers behind the SDK's requests: Base64 SHA-256 hashing for the request fingerprint and
 * the app signature, the device details, a blocking connectivity poll, and the network or SIM
 * country. getDeviceDetails, isOnline and getCountryCode reach system services through the context
 * saved in SdkConfig, so they depend on ConfigBuilder.Build having run.
 */
package com.belnonor.verification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

final class Utils {

    /**
     * SHA-256 over the key and the request body, Base64.
     */
    static String computeFingerprint(String key, String json) {
        // A null key hashes as the body alone. The key is joined directly before the JSON, with no
        // separator.
        return sha256(((key == null ? "" : key) + json).getBytes(StandardCharsets.UTF_8));
    }

    static DeviceInfoRequest getDeviceDetails() {
        DeviceInfoRequest details = new DeviceInfoRequest();
        // Still null when no verification has started, as when BelnonorVerification's constructor
        // sends the details.
        details.phoneNumber = SdkConfig.getInstance().getSession().getPhoneNumber();
        details.packageName = SdkConfig.getInstance().getContext().getPackageName();
        details.manufacturer = Build.MANUFACTURER;
        details.model = Build.MODEL;
        details.osVersion = Build.VERSION.RELEASE;
        details.sdkInt = Build.VERSION.SDK_INT;
        details.sdkVersion = "1.6.0";
        return details;
    }

    /**
     * True when a connected network is found within the given number of checks.
     */
    static boolean isOnline(int attempts) {
        ConnectivityManager manager = (ConnectivityManager) SdkConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < attempts; i++) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) return true;
            // There is no sleep after the last check. For example, 3 attempts check at about 0, 1
            // and 2 seconds. With zero or fewer attempts it returns false without checking.
            if (i < attempts - 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees it, and reports the
                    // device as offline.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Country of the mobile network (of the SIM when there is no network), "" without either.
     */
    static String getCountryCode() {
        TelephonyManager telephony = (TelephonyManager) SdkConfig.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) country = telephony.getSimCountryIso();
        // Upper-cased with the root locale so the device language cannot change the result: "gb"
        // gives "GB".
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /**
     * SHA-256 of the app's signing certificate, Base64; "" when it has none.
     */
    static String getAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            // Only the first certificate is hashed.
            return sha256(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String sha256(byte[] data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-256, so this exception is not
            // expected.
            throw new IllegalStateException(e);
        }
    }
}
