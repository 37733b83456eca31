/*
 * Passes a ringing call to the running verification when it comes from one of that verification's
 * expected numbers. register skips a second registration when given the same context as the last
 * call. onReceive reads the flash-call listener from the shared session on each broadcast, so one
 * registered receiver serves every later verification and ignores calls while no listener is set.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Watches incoming calls while a verification waits for its flash call, and hands a call from one
 * of the expected numbers to it.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Compared by identity, so building the SDK again with the same application context does not
     * add a second receiver.
     */
    private static Context registered;

    /** Once per application context. */
    static synchronized void register(Context context) {
        if (registered == context) return;
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // API 33 added the exported flag for runtime receivers; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new CallReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new CallReceiver(), filter);
        }
        registered = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FlashCallListener listener = SdkConfig.getInstance().getSession().getFlashCallListener();
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (listener == null || incomingNumber == null
                || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
            return;
        // Both sides are reduced to digits before the prefix test. For example, a caller "+44 20
        // 7946 0123" becomes "442079460123" and matches an expected "+44 20 7946". The first
        // matching number wins.
        String caller = incomingNumber.replaceAll("\\D", "");
        for (String number : listener.getNumbers()) {
            if (caller.startsWith(number.replaceAll("\\D", ""))) {
                listener.onFlashCall(incomingNumber);
                return;
            }
        }
    }
}
