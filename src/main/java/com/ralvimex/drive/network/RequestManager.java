/*
 * Sends API requests in two ways and reports both through one ApiResponseInterface. makeRequest
 * posts a JSON body through Retrofit and passes the parsed JSON reply to onResponse. getUrlData
 * fetches a full URL on a thread pool with JsonParser, retrying once, and converts the XML reply
 * to JSON before onResponse. Failures call onFailure with a message, worded by isNetworkAvailable.
 * Only the four-argument constructor creates the ProgressDialog, so the dialog methods need that
 * constructor to have any effect.
 */
package com.ralvimex.drive.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.appcontroller.ApiClient;
import com.ralvimex.drive.appcontroller.ApiInterface;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.json.XML;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestManager {
    private Context mContext;
    private ApiResponseInterface mApiResponseInterface;
    private String message;
    private boolean showdialog;
    /**
     * Null after the two-argument constructor; showDialog's isShowing then throws into its catch,
     * and closeDialog skips it because of its null check.
     */
    private ProgressDialog dialog;
    /**
     * Kept as a field, so when isNetworkAvailable throws it returns the answer from the last check
     * that finished, or false if none has.
     */
    boolean isConnected = false;

    public RequestManager(Context context, ApiResponseInterface apiResponseInterface) {
        this.mContext = context;
        this.mApiResponseInterface = apiResponseInterface;
    }

    public RequestManager(Context context, boolean showdialog, String msg, ApiResponseInterface apiResponseInterface) {
        this.mContext = context;
        this.showdialog = showdialog;
        this.message = msg;
        this.mApiResponseInterface = apiResponseInterface;
        dialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
    }


    /**
     * endUrl is passed to getParamData as given, and params.toString() becomes the UTF-8 JSON
     * body. A null params throws inside the try and is only printed, so neither callback fires.
     */
    public void makeRequest(String endUrl, JSONObject params) {
        new Helper(mContext);
        if (showdialog)
            showDialog(message);
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            ApiInterface client = ApiClient.getClient(mContext).create(ApiInterface.class);
            Call<JsonObject> call = client.getParamData(endUrl, body);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (showdialog)
                        closeDialog();
                    try {
                        // A non-null body is serialised through Gson and re-parsed as an org.json
                        // object before being handed to onResponse.
                        if (response.body() != null) {
                            JSONObject objresponse = new JSONObject(new Gson().toJson(response.body()));
                            mApiResponseInterface.onResponse(objresponse);
                        } else {
                            // For a 404 "Not Found" while online, onFailure runs once, below.
                            if (!(response.code() == 404 && "Not Found".equals(response.message())
                                    && isNetworkAvailable(mContext)))
                                mApiResponseInterface.onFailure(response.message());
                            try {
                                if (response.code() == 404 && response.message().equals("Not Found")) {
                                    if (isNetworkAvailable(mContext))
                                        mApiResponseInterface.onFailure(response.message());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (showdialog)
                        closeDialog();
                    try {
                        // The transport failure message is passed on only while online; offline it
                        // is replaced by a fixed retry message.
                        if (isNetworkAvailable(mContext))
                            mApiResponseInterface.onFailure(t.getMessage());
                        else
                            mApiResponseInterface.onFailure("Network Error.Please Try Again...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // to check if network is available
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork requires API level 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager == null) {
                    isConnected = false;
                } else {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities capabilities =
                            connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (capabilities == null) {
                        isConnected = false;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                    }
                }

                return isConnected;
            } else {
                // older builds
                if (connectivityManager == null) {
                    isConnected = false;
                }
                if (connectivityManager.getActiveNetworkInfo() == null) {
                    isConnected = false;
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                isConnected = networkInfo.isConnected();
                return isConnected;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isConnected;
    }

    /**
     * The thread pool executor lets several fetches run in parallel, where plain execute would run
     * them one at a time.
     */
    public void getUrlData(String url) {
        try {
            new RequestAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RequestAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Total attempts, not retries after the first.
         */
        private int retrycount = 2;
        /**
         * Nothing in this class assigns it, so it stays false and both dialog steps in this task
         * are skipped.
         */
        private boolean progressneeded;

        @Override
        protected void onPreExecute() {
            try {
                if (progressneeded)
                    showDialog("Please Wait..");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            String resstr = null;
            try {
                // getJSONFromUrl returns "" on any failure, so a non-empty result ends the loop.
                // If both attempts return "", the loop sleeps 500 ms after each, waiting 1000 ms
                // in all before returning "".
                for (int i = 0; i < retrycount; i++) {
                    JsonParser jParser;
                    jParser = new JsonParser();

                    // Getting the response from the url
                    resstr = jParser.getJSONFromUrl(param[0]);


                    // Check if data received is valid. If valid then break, no need to attempt
                    // http request again
                    resstr = (resstr == null) ? "" : resstr;
                    if (resstr.length() > 0) break;


                    // Wait half a second
                    // so that next http request attempt happens after 500 ms
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resstr;
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                if (progressneeded)
                    closeDialog();
                // A missing body or one of 5 characters or fewer is reported as a network error.
                // Longer bodies are parsed as XML, and malformed XML throws into the catch with no
                // callback.
                if (response != null && response.length() > 5) {
                    JSONObject xmlJSONObj = XML.toJSONObject(response);
                    mApiResponseInterface.onResponse(xmlJSONObj);
                } else {
                    mApiResponseInterface.onFailure("Network Error.Please Try Again...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing while the dialog is already showing. The dialog is made non-cancelable, so the
     * user cannot dismiss it and only closeDialog closes it.
     */
    private void showDialog(String message) {
        try {
            if (!dialog.isShowing()) {
                dialog.setIndeterminate(true);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        try {
            // The null check makes this a no-op after the two-argument constructor.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
