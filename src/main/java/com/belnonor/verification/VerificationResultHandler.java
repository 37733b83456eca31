package com.belnonor.verification;

/**
 * Ends a verification: by sending the code read from the flash call for the server to check, or
 * as timed out when no call came.
 */
final class VerificationResultHandler {

    /**
     * The code is the caller number's last `digits` digits.
     */
    static void ratify(String verificationId, String incomingNumber, int digits) {
        String number = incomingNumber.replaceAll("\\D", "");
        String code = number.substring(Math.max(0, number.length() - digits));
        RequestHelper.ratifyFlashCall(code, verificationId, incomingNumber, digits, CallStateStore.get(), 0);
    }

    static void finish(String verificationId, String reason) {
        ErrorCallbacks.notifyFailure(verificationId, 802,
                "The BelnonorVerification request has been timed out. Call was not recieved on this phone.", reason);
    }
}
