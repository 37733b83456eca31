/*
 * Wraps android.util.Log info and error calls behind the static flag
 * AppConstants.DISCOUNTING_LOGGING, which enableLogging changes at runtime for every caller.
 */
package com.ralvimex.drive.utilities;

import android.util.Log;

import com.ralvimex.drive.interfaces.AppConstants;

public class LoggerCustom {

    public static void i(String title, String message) {
        if (AppConstants.DISCOUNTING_LOGGING) {
            Log.i(title, message);
        }
    }

    public static void e(String title, String message) {
        if (AppConstants.DISCOUNTING_LOGGING) {
            Log.e(title, message);
        }
    }

    public static void enableLogging(boolean flag) {
        AppConstants.DISCOUNTING_LOGGING = flag;
    }
}
