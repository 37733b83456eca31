/*
 * Passed to onVerificationStarted with the id the server gave the verification.
 */
package com.belnonor.verification.contracts;

public class VerificationStart {
    private final String requestID;

    public VerificationStart(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }
}
