/*
 * Reports the session's outcome to the listener held in SdkConfig. Each notifier skips the
 * callback when no listener is set.
 */
package com.belnonor.verification;

import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

/**
 * Reports the verification's progress to its listener; a success or failure ends the session.
 */
final class ErrorCallbacks {

    /**
     * Unlike the other two notifiers, this one leaves the session running.
     */
    static void notifyVerificationStarted(String verificationId) {
        VerificationListener listener = SdkConfig.getInstance().getListener();
        if (listener != null) listener.onVerificationStarted(new VerificationStart(verificationId));
    }

    static void notifySuccess(String countryCode) {
        SdkConfig.Session session = SdkConfig.getInstance().getSession();
        String verificationId = session.getVerificationId();
        // end() runs before the callback, so a listener can start a new verification from inside
        // onVerificationSuccess without hitting the in-progress check.
        session.end();
        VerificationListener listener = SdkConfig.getInstance().getListener();
        if (listener != null) listener.onVerificationSuccess(new VerificationSuccess(verificationId, countryCode));
    }

    static void notifyFailure(String verificationId, int errorCode, String errorMessage, String miscData) {
        // Ends the session before the callback for the same reason as on success. This also clears
        // the flash-call listener, so later calls are ignored.
        SdkConfig.getInstance().getSession().end();
        VerificationListener listener = SdkConfig.getInstance().getListener();
        if (listener != null)
            listener.onVerificationFailed(new VerificationFailed(errorCode, errorMessage, miscData, verificationId));
    }
}
