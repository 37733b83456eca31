package com.ralvimex.drive.network;

import android.content.Context;
import android.text.TextUtils;

import com.lorralin.rydecaptain.R;

import in.redbus.networkmodule.BaseDTO;

import java.io.IOException;

import org.json.JSONObject;

/**
 * What went wrong with a network-module request: no connection, a failed connection, an error
 * status from the server, or another failure.
 */
public class NetworkError {

    /**
     * Thrown by NetworkCheckInterceptor when the device is offline, before anything is sent.
     */
    public static class NoInternetException extends IOException {
        public NoInternetException() {
            super("No internet connection");
        }
    }

    public static class NetworkErrorType {
        public static final NetworkErrorType NO_INTERNET = new NetworkErrorType("NO_INTERNET", 0, null, null);
        public static final NetworkErrorType CONNECTIVITY_ERROR = new NetworkErrorType("CONNECTIVITY_ERROR", 0, null, null);

        private final String type;
        private final int statusErrorCode;
        private final String apiErrorCode;
        private final Throwable errorObject;

        private NetworkErrorType(String type, int statusErrorCode, String apiErrorCode, Throwable errorObject) {
            this.type = type;
            this.statusErrorCode = statusErrorCode;
            this.apiErrorCode = apiErrorCode;
            this.errorObject = errorObject;
        }

        /**
         * The failure, or for an error status the server's message.
         */
        public Throwable getErrorObject() {
            return errorObject;
        }

        /**
         * HTTP status of an error reply, 0 when there was none.
         */
        public int getStatusErrorCode() {
            return statusErrorCode;
        }

        /**
         * Error code the server put in its reply, if any.
         */
        public String getAPIErrorcode() {
            return apiErrorCode;
        }

        /**
         * The error's own message, else a default text for its kind.
         */
        public String getErrorMessageOrDeafult(Context context) {
            if (errorObject != null && !TextUtils.isEmpty(errorObject.getMessage()) && this != NO_INTERNET)
                return errorObject.getMessage();
            if (this == NO_INTERNET) return context.getString(R.string.net_error_no_internet);
            if (type.equals(CONNECTIVITY_ERROR.type)) return context.getString(R.string.net_error_connectivity);
            return context.getString(R.string.net_error_server);
        }

        @Override
        public String toString() {
            return statusErrorCode > 0 ? type + "(" + statusErrorCode + ")" : type;
        }
    }

    public static class ErrorParser {

        /**
         * For an error status: message and code are read from the JSON body when it has them.
         */
        public static NetworkErrorType getErrorType(BaseDTO<?> response) {
            String message = null;
            String apiErrorCode = null;
            try {
                JSONObject body = new JSONObject(response.responseasString);
                message = body.optString("message", null);
                apiErrorCode = body.has("code") ? body.optString("code") : body.optString("responseCode", null);
            } catch (Exception ignored) {
            }
            String type = response.httpStatusCode >= 500 ? "SERVER_ERROR" : "CLIENT_ERROR";
            return new NetworkErrorType(type, response.httpStatusCode, apiErrorCode,
                    message == null ? null : new Exception(message));
        }

        public static NetworkErrorType getErrorType(Throwable throwable) {
            if (throwable instanceof NoInternetException) return NetworkErrorType.NO_INTERNET;
            if (throwable instanceof IOException)
                return new NetworkErrorType(NetworkErrorType.CONNECTIVITY_ERROR.type, 0, null, throwable);
            return new NetworkErrorType("UNKNOWN_ERROR", 0, null, throwable);
        }
    }
}
