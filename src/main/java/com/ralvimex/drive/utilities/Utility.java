/*
 * Collects static helpers: fetching the Firebase messaging token and writing it out through
 * GPRSService, two active-network checks, reading and comparing app versions, small string tests,
 * and date arithmetic and reformatting. Most methods are stateless. Shared state lives in three
 * static fields: the last token fetched, the last isNetworkAvailable result, and the analytics
 * instance, which stays null until initialiseFirebaseAnalytics runs.
 */
package com.ralvimex.drive.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.services.GPRSService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
    /**
     * Holds the last isNetworkAvailable result. A call that throws before assigning it returns the
     * previous value, which is false before any call.
     */
    private static boolean isConnected;
    private static FirebaseAnalytics mAnalytics;
    private static String token;

    /**
     * Returns the token field as it stands at call time, because the listener runs later. When it
     * does, it stores the new token and writes it through a new GPRSService as a Helper-framed
     * packet. A failed task changes nothing and sends nothing.
     */
    public static String getFirebaseToken(final Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        token = task.getResult();
                        Helper helper = new Helper(context);
                        GPRSService gprsService = new GPRSService();
                        gprsService.write(helper.frameFCMTokenPacket(token));
                    }
                });
        return token;
    }

    public static void initialiseFirebaseAnalytics(Context context) {
        if (mAnalytics == null)
            mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * From API 23 a network counts if it carries Wi-Fi, cellular, Ethernet, VPN or Wi-Fi Aware
     * transport. Older releases use NetworkInfo.isConnected. Exceptions are printed and swallowed.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mgr == null) {
                    isConnected = false;
                } else {
                    NetworkCapabilities networkCapabilities = mgr.getNetworkCapabilities(mgr.getActiveNetwork());
                    if (networkCapabilities == null) {
                        isConnected = false;
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                    }
                }
            } else {
                if (mgr == null) {
                    isConnected = false;
                }
                if (mgr.getActiveNetworkInfo() == null) {
                    isConnected = false;
                }
                //noinspection deprecation
                isConnected = (mgr.getActiveNetworkInfo().isConnected());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Strips ASCII letters and hyphens from versionName, so "2.4.1-beta" gives "2.4.1" but
     * "2.4.1-rc2" gives "2.4.12". An unknown package gives an empty string.
     */
    public static String getAppVersion(Context context) {
        String value = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            value = pInfo.versionName;
            value = value.replaceAll("[a-zA-Z]|-", "");

            Log.e("getAppVersion-->" + value, "int--->" + value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integer division truncates toward zero, so a timestamp 90 minutes ago gives 5,400,000 /
     * 3,600,000 = 1. A future timeStamp gives a negative count.
     */
    public static int diffInHoursFromCurrentDate(long timeStamp) {
        Date date1 = new Date(timeStamp);
        Calendar cal = Calendar.getInstance();
        Date date2 = cal.getTime();
        long diff = date2.getTime() - date1.getTime();
        return (int) (diff / (1000 * 60 * 60));
    }

    /**
     * Compares the first three dot-separated parts numerically and returns 1, -1 or 0. For
     * "1.10.0" against "1.9.5" it returns 1, because 10 > 9 settles it at the second part. Each
     * string needs at least three numeric parts, or parseInt or the array index throws. Parts
     * after the third are ignored.
     */
    public static Integer compareVersions(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");

        if (Integer.parseInt(arr1[0]) > Integer.parseInt(arr2[0])) {
            return 1;
        }
        if (Integer.parseInt(arr1[0]) < Integer.parseInt(arr2[0])) {
            return -1;
        }
        if (Integer.parseInt(arr1[1]) > Integer.parseInt(arr2[1])) {
            return 1;
        }
        if (Integer.parseInt(arr1[1]) < Integer.parseInt(arr2[1])) {
            return -1;
        }
        return Integer.compare(Integer.parseInt(arr1[2]), Integer.parseInt(arr2[2]));
    }

    /**
     * Uppercases only the first character, so "hello wORLD" becomes "Hello wORLD". Empty input
     * returns "" and null input throws.
     */
    public static String toCamelCase(String init) {
        String result = "";
        if (init.length() == 1) {
            result = init.toUpperCase();
        }
        if (!TextUtils.isEmpty(init) && init.length() > 1) {
            result = init.substring(0, 1).toUpperCase() + init.substring(1);
        }
        return result;
    }

    public static boolean isNullOrWhiteSpace(String input) {
        return input == null || input.trim().isEmpty();
    }

    /**
     * With "yyyy-MM-dd" in and "dd/MM/yyyy" out, the day and year swap ends. Unparsable text is
     * returned unchanged. Locale.US keeps month and day names in English on any device.
     */
    public static String changeDateFormat(String strDate, String inputDateFormat, String outputDateFormat) {
        //if dateString or output format is empty, return the date unchanged
        if (isNullOrWhiteSpace(strDate) || isNullOrWhiteSpace(outputDateFormat)) {
            return strDate;
        }
        //if input date format is empty, use the output format for parsing
        String parseFormat = outputDateFormat;
        if (!isNullOrWhiteSpace(inputDateFormat)) {
            parseFormat = inputDateFormat;
        }
        SimpleDateFormat inputSdf = new SimpleDateFormat(parseFormat, Locale.US);
        SimpleDateFormat outputSdf = new SimpleDateFormat(outputDateFormat, Locale.US);
        String formattedDate = strDate;
        try {
            formattedDate = outputSdf.format(inputSdf.parse(strDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Uses the device's default time zone. A new formatter is built per call, so no
     * SimpleDateFormat instance is shared, since that class is not thread-safe.
     */
    public static String getCurrentDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        return simpleDateFormat.format(new Date());
    }

    /**
     * The local result starts false and shadows the static field, so nothing carries over between
     * calls and any exception gives false. Wi-Fi Aware is not counted here.
     */
    public static boolean isConnected(Context mContext) {
        NetworkInfo activeNetwork;
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager != null) {
                    NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        isConnected = true;
                    }
                }
            } else {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
                isConnected = activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }
}
