/*
 * Decides what to do after a ratify failure: below 20 attempts it reissues ratifyFlashCall with
 * attempt plus one, otherwise it reports failure 804 and logs the original exception.
 */
package com.belnonor.verification;

import android.util.Log;

class RatifyRetryRunnable implements Runnable {
    final RatifyFailureRunnable failure;

    RatifyRetryRunnable(RatifyFailureRunnable failureRunnable) {
        this.failure = failureRunnable;
    }

    @Override
    public void run() {
        final RatifyCallback callback = failure.callback;
        // Example: a failure on attempt 19 retries as 20, and a failure on attempt 20 gives up.
        if (callback.attempt < 20) {
            Log.d("nOTP/1.6.0", "run: " + callback.attempt);
            RequestHelper.ratifyFlashCall(callback.code, callback.callId, callback.callValue,
                    callback.digits, callback.token, callback.attempt + 1);
        } else {
            ErrorCallbacks.notifyFailure(callback.callId, 804, "Not able to establish connection to the server", null);
            Log.d("nOTP/1.6.0", "onFailure: ratifycallbackrequest: exception:" + failure.exception);
        }
    }
}
