/*
 * Sends the SDK's HTTP calls to the verification service and delivers their results on the thread
 * that made each call. postRequest and putRequest each build a fresh OkHttp client and attach the
 * app credentials plus a fingerprint of the exact JSON body. sendDeviceInfo only logs its outcome.
 * newVerificationRequest starts a flash-call verification: it stores the verification id and a
 * FlashCallListener in the session and arms both a countdown and a timeout. When the listener
 * reports a call, ratifyFlashCall PUTs the result, and RatifyCallback retries it. Each public
 * method creates a Handler, so it must be called on a thread that has a Looper.
 */
package com.belnonor.verification;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestHelper {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    /**
     * Connection retries are turned off so that a failed connect reaches onFailure at once;
     * connect timeout is read in seconds from SdkConfig, while read and write are fixed at 5000
     * ms.
     */
    private static Call postRequest(String url, String json, Callback callback) {
        CustomDnsResolver dnsResolver = new CustomDnsResolver();
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(SdkConfig.getInstance().getConnectTimeout(), TimeUnit.SECONDS)
                .dns(dnsResolver)
                .build();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.getBytes());
        // The fingerprint covers the package name and this exact JSON string, so it must be
        // computed from the same string that becomes the body.
        String fingerprint = Utils.computeFingerprint(SdkConfig.getInstance().getContext().getPackageName(), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Verification-App-Secret", SdkConfig.getInstance().getConfig().getAppSecret())
                .header("Verification-App-Id", SdkConfig.getInstance().getConfig().getAppId())
                .header("Verification-App-Signature", SdkConfig.getInstance().getConfig().getSignature())
                .header("Verification-Fingerprint", fingerprint)
                .header("User-Agent", "BelnonorVerification/1.0")
                .header("version", "1.6.0")
                .build();
        Call call = client.newCall(request);
        // enqueue is asynchronous: the callback runs later on an OkHttp worker thread, which is
        // why every caller posts its handling to a Handler.
        call.enqueue(callback);
        return call;
    }

    public static void sendDeviceInfo(final DeviceInfoRequest deviceInfo) {
        // Handler bound to the caller's thread; the result handling below runs there instead of on
        // OkHttp's thread.
        final Handler handler = new Handler();
        String url = "https://notp.belnonor.com/v2/accounts/" + SdkConfig.getInstance().getConfig().getAccountSid() + "/devices";
        Gson gson = new GsonBuilder().create();
        postRequest(url, gson.toJson(deviceInfo), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("nOTP/1.6.0", "onFailure: Deviceinforequest: exception:" + e);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 409 is left unlogged, the same as a 2xx reply.
                        if (!response.isSuccessful() && response.code() != 409) {
                            Log.d("nOTP/1.6.0", "onResponse: Not successful " + response);
                        }
                        // The body is never read, so the response is closed to free its
                        // connection.
                        response.close();
                    }
                });

            }
        });

    }


    public static void newVerificationRequest(final String countryCode) {
        final String url = "https://notp.belnonor.com/v2/accounts/" + SdkConfig.getInstance().getConfig().getAccountSid() + "/flashcalls";
        // Kept separate from handler so that removeCallbacks in onFlashCall can cancel only the
        // pending timeout.
        final Handler timeoutHandler = new Handler();
        final Handler handler = new Handler();
        final Gson gson = new GsonBuilder().create();
        // The device details are serialized first, so they travel inside the request as a JSON
        // string field.
        VerificationRequest requestObj = new VerificationRequest(countryCode, gson.toJson(Utils.getDeviceDetails()));
        // Both checks run before any request is sent; on either failure no network call is made.
        if (requestObj.countryCode.isEmpty()) {
            Log.d("nOTP/1.6.0", "newVerificationRequest: CountryCode empty");
            ErrorCallbacks.notifyFailure(null, 813, "Not able to get Cell Signal/ No country Code returned", requestObj.countryCode);
            return;
        } else if (!Utils.isOnline(1)) { // Network Check
            Log.d("nOTP/1.6.0", "newVerificationRequest: Not online");
            ErrorCallbacks.notifyFailure(null, 807, "Network error", null);
            return;
        }
        postRequest(url, gson.toJson(requestObj),
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("nOTP/1.6.0", "onFailure: Verificationrequest: exception:" + e);

                                // No verification id exists yet, so the failure carries null;
                                // unlike ratify, this request is not retried.
                                ErrorCallbacks.notifyFailure(null, 804, "Not able to establish connection to the server", "");

                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, final Response response)
                            throws IOException {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isSuccessful()) {
                                    VerificationResponse verificationResponse;
                                    {
                                        String res = null;
                                        try {
                                            // If reading fails, res stays null and Gson returns
                                            // null for null input, so the reply falls into the 808
                                            // branch below.
                                            res = response.body().string();
                                        } catch (IOException e) {
                                            Log.d("nOTP/1.6.0", "run: verificationRequest IOException: " + e);
                                        }
                                        verificationResponse = gson.fromJson(res, VerificationResponse.class);
                                    }
                                    // A reply is accepted only if it parses and carries a status;
                                    // everything after this point depends on getData().
                                    if (verificationResponse != null && verificationResponse.getStatus() != null) {
                                        // One value drives both the countdown and the final
                                        // timeout. For example, 30000 gives about 30 ticks, one
                                        // per second, and then a timeout post at 30000 ms.
                                        long milliseconds = verificationResponse.getData().getTimeoutMillis();
                                        final CountDownTimer timer = new CountDownTimer(
                                                milliseconds, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                // Timer.listener may be unset; ticks are then
                                                // dropped.
                                                if(Timer.listener!=null) Timer.listener.getTimerTick(millisUntilFinished);
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (Timer.listener != null) Timer.listener.getTimerTick(0);
                                            }
                                        };
                                        // The verification id is captured by the timeout runnable
                                        // and by the listener, and is also stored in the session.
                                        final String x = verificationResponse.getData().getVerification().getId();
                                        SdkConfig.getInstance().getSession().setVerificationId(x);
                                        final Runnable timeout = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs only if no flash call arrived first, because
                                                // onFlashCall removes this runnable from
                                                // timeoutHandler.
                                                VerificationResultHandler.finish(x, "Timeout");
                                            }
                                        };

                                        CallStateStore.save(verificationResponse.getData().getCallState());

                                        // Listeners learn the verification id before the countdown
                                        // starts.
                                        ErrorCallbacks.notifyVerificationStarted(x);
                                        // NumbersList Listener
                                        final String[] numbers = verificationResponse.getData().getNumbers();
                                        final int digits = verificationResponse.getData().getDigits();
                                        // Captures numbers, countryCode and digits from this
                                        // reply; RatifyCallback later reads getCountryCode from
                                        // the listener stored in the session.
                                        final FlashCallListener flashCallListener = new FlashCallListener() {
                                            @Override
                                            public String[] getNumbers() {
                                                return numbers;
                                            }

                                            @Override
                                            public String getCountryCode() {
                                                return countryCode;
                                            }

                                            @Override
                                            public int getDigits() {
                                                return digits;
                                            }

                                            @Override
                                            public void onFlashCall(String reason) {
                                                // Stops the timeout and the countdown first, so that
                                                // a "Timeout" result cannot follow a ratified call,
                                                // then sends a final tick of 0.
                                                timeoutHandler.removeCallbacks(timeout);
                                                timer.cancel();
                                                if (Timer.listener != null)
                                                    Timer.listener.getTimerTick(0);
                                                VerificationResultHandler.ratify(x, reason, digits);
                                            }
                                        };
                                        // The listener is stored before the timers start; a new
                                        // verification replaces the previous listener.
                                        SdkConfig.getInstance().getSession().setFlashCallListener(flashCallListener);
                                        timer.start();
                                        // Example: a timeout of 45000 ms posts the timeout 45 s
                                        // after this line, on the thread of the handler that
                                        // created timeoutHandler.
                                        timeoutHandler.postDelayed(timeout, milliseconds);
                                    } else {
                                        Log.d("nOTP/1.6.0", "Verificationrequest onResponse: Not successful , Invalid response" + response);

                                        // Error 808 is reported with a null id because no
                                        // verification id could be read.
                                        ErrorCallbacks.notifyFailure(null, 808, "Error parsing the response / Invalid response from the server. Please report this", null);


                                    }

                                } else {
                                    // For any non-2xx reply, handleErrorResponse maps the HTTP
                                    // status to an SDK error code and closes the response.
                                    handleErrorResponse(response);
                                }

                            }
                        });

                    }
                });
    }


    /**
     * attempt is carried through RatifyCallback; RatifyRetryRunnable calls this again with attempt
     * plus one after each failure.
     */
    public static void ratifyFlashCall(String code, final String callId, String callValue, final int digits, String token, int attempt) {
        final Handler handler = new Handler();
        // The verification id goes in the path and the digit count in the query string; for
        // example, digits 4 appends NumberOfDigits=4.
        String url = "https://notp.belnonor.com/v2/accounts/" + SdkConfig.getInstance().getConfig().getAccountSid() + "/flashcalls/" + callId + "?NumberOfDigits="+digits;
        FlashCallRequest request = new FlashCallRequest(code, callValue, token);
        Gson gson = new GsonBuilder().create();
        // RatifyCallback receives every argument so a retry can rebuild the identical request.
        putRequest(url, gson.toJson(request),
                new RatifyCallback(handler, attempt, code, callId, callValue, digits, token, gson));
    }


    /**
     * Same client settings as postRequest, but it uses PUT, adds no version header, and keys the
     * fingerprint on the app signature rather than the package name.
     */
    private static Call putRequest(String url, String json, Callback callback) {
        CustomDnsResolver dnsResolver = new CustomDnsResolver();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(SdkConfig.getInstance().getConnectTimeout(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .dns(dnsResolver)
                .build();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.getBytes());
        // The fingerprint is computed over the JSON string sent below, so the body must not be
        // changed after this line.
        String fingerprint = Utils.computeFingerprint(SdkConfig.getInstance().getConfig().getSignature(), json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .header("Verification-App-Secret", SdkConfig.getInstance().getConfig().getAppSecret())
                .header("Verification-App-Id", SdkConfig.getInstance().getConfig().getAppId())
                .header("Verification-App-Signature", SdkConfig.getInstance().getConfig().getSignature())
                .header("Verification-Fingerprint", fingerprint)
                .header("User-Agent", "BelnonorVerification/1.0")
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    // handles the errors recieved from the server for each request. Check and handle errors according to the flow request
    private static void handleErrorResponse(Response response) {
        // Called from newVerificationRequest for non-2xx replies. Each branch sets an SDK error
        // code and a message before the response is closed.
        String responseString = null;
        int error_code, r_code;
        r_code = response.code();
        // For 422 and 429, the HTTP code is passed through as the error code and the server's body
        // becomes the message, which stays null if reading fails.
        switch (r_code) {
            case 422:
                error_code = 422;
                Log.d("nOTP/1.6.0", "onResponse: Invalid number format!");
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    Log.d("nOTP/1.6.0", "Exception Unmarshalling invalidnumber: " + e);
                }
                break;
            case 429:
                error_code = 429;
                Log.d("nOTP/1.6.0", "onResponse: Request has been throttled!");
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    Log.d("nOTP/1.6.0", "Throttled Exception: " + e);
                }
                break;
            default:
                // Every other status maps to a fixed SDK code and message; for example, 401 and
                // 403 both become 805.
                switch (response.code()) {
                    case 401:
                    case 403:
                        Log.d("nOTP/1.6.0", "onResponse: You are unauthorized or Auth failure occured..Please check your accountSID and auth tokens");
                        error_code = 805;

                        responseString = "Auth failure error";
                        break;
                    case 400:
                        Log.d("nOTP/1.6.0", "onResponse: Bad Request!!.");
                        error_code = 818;
                        responseString = "There was an issue making request to the server. Please contact Belnonor";
                        break;
                    case 500:
                        try {
                            // A 500 body is read only for logging; the message sent to listeners
                            // is fixed.
                            Log.d("nOTP/1.6.0", "onResponse: Internal Server Error!!. " + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        error_code = 806;
                        responseString = "Server error occured. Please report this";
                        break;
                    case 402:
                        Log.d("nOTP/1.6.0", "onResponse: Payment required!!.");
                        error_code = 817;
                        responseString = "Payment required for service to work.";
                        break;
                    // 503 gets the same code and message as 500, so listeners cannot tell them
                    // apart.
                    case 503:
                        Log.d("nOTP/1.6.0", "onResponse: Server at max Capacity!! server error.");
                        error_code = 806;
                        responseString = "Server error occured. Please report this";
                        break;
                    case 451:
                        Log.d("nOTP/1.6.0", "onResponse: Service Not available in your region!!.");
                        error_code = 816;
                        responseString = "Service not available in your region.";
                        break;
                    // Any unlisted status, such as 404 or 409, becomes 811.
                    default:
                        Log.d("nOTP/1.6.0", "Verificationrequest onResponse: Not successful " + response);
                        Log.e("nOTP/1.6.0", "Error:" + response.message());
                        error_code = 811;
                        responseString = "Unknown error occured. Please report this";
                        break;
                }
        }
        // Closing here releases the connection whether or not a branch read the body.
        response.close();
        // The id is null because these errors come from the start-verification request, before any
        // verification id exists.
        ErrorCallbacks.notifyFailure(null, error_code, responseString, null);
    }


}
