/*
 * Handles the reply to a flash-call ratify PUT on the thread of the Handler it was given, turning
 * the server's verdict into success or failure notifications through ErrorCallbacks. It keeps
 * every argument of the original ratifyFlashCall so that a network failure, or a failed body read,
 * can go to RatifyFailureRunnable and then RatifyRetryRunnable, which rebuild the same request
 * with attempt plus one.
 */
package com.belnonor.verification;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class RatifyCallback implements Callback {
    /**
     * Thread that results are handed to; onFailure and onResponse run on OkHttp's background
     * thread, so all work is posted here.
     */
    final Handler handler;
    /**
     * How many ratify attempts came before this one; RatifyRetryRunnable stops retrying once it
     * reaches 20.
     */
    final int attempt;
    final String code;
    final String callId;
    final String callValue;
    final int digits;
    final String token;
    final Gson gson;

    RatifyCallback(Handler handler, int attempt, String code, String callId, String callValue, int digits, String token, Gson gson) {
        this.handler = handler;
        this.attempt = attempt;
        this.code = code;
        this.callId = callId;
        this.callValue = callValue;
        this.digits = digits;
        this.token = token;
        this.gson = gson;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new RatifyFailureRunnable(this, e));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    String res = null;
                    try {
                        // The body can be read only once; a read error is treated like a network
                        // failure and retried.
                        res = response.body().string();
                    } catch (IOException e) {
                        Log.d("nOTP/1.6.0", "Exception :" + e.getMessage());
                        handler.post(new RatifyFailureRunnable(RatifyCallback.this, e));
                        return;
                    }
                    // A body that Gson turns into null is reported as error 808 and is not
                    // retried.
                    VerificationResponse verificationResponse = gson.fromJson(res, VerificationResponse.class);
                    if (verificationResponse == null) {
                        ErrorCallbacks.notifyFailure(callId, 808, "Error parsing the response / Invalid response from the server. Please report this", null);
                        return;
                    }
                    // Only the literal status "success" counts; any other status, including a
                    // missing reason, falls through to a failure code.
                    if (verificationResponse.getData().getVerification().getStatus().equals("success")) {
                        // The country code comes from the FlashCallListener that
                        // newVerificationRequest stored in the session.
                        ErrorCallbacks.notifySuccess(SdkConfig.getInstance().getSession().getFlashCallListener().getCountryCode());
                    } else {
                        // A reason of "busy" is reported as 812; every other non-success result is
                        // reported as the timeout code 802.
                        if (verificationResponse.getData().getVerification().getReason() != null && verificationResponse.getData().getVerification().getReason().equals("busy")) {
                            Log.d("nOTP/1.6.0", "Ratifycallback onResponse: Phone busy " + response);
                            ErrorCallbacks.notifyFailure(callId, 812, "Phone might have been busy on another call during verification. Or it's a timeout", null);

                        } else {
                            Log.d("nOTP/1.6.0", "Ratifycallback onResponse: veification timed out" + response);
                            ErrorCallbacks.notifyFailure(callId, 802, "The BelnonorVerification request has been timed out. Call was not recieved on this phone.", null);
                        }

                    }
                } else {
                    // A non-2xx reply is only closed here, to release its connection.
                    response.close();
                }

            }


        });
    }
}
