/*
 * Runs on the ratify Handler's thread after a failure and schedules a RatifyRetryRunnable 150 ms
 * later on a Handler bound to that same thread.
 */
package com.belnonor.verification;

import android.os.Handler;

import java.io.IOException;

class RatifyFailureRunnable implements Runnable {
    final RatifyCallback callback;
    final IOException exception;

    RatifyFailureRunnable(RatifyCallback callback, IOException e) {
        this.callback = callback;
        this.exception = e;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new RatifyRetryRunnable(this), 150);
    }
}
