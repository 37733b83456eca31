/*
 * Passed to onVerificationSuccess with the session's verification id and the country code that
 * ErrorCallbacks.notifySuccess was given.
 */
package com.belnonor.verification.contracts;

public class VerificationSuccess {
    private final String requestID;
    private final String countryCode;

    public VerificationSuccess(String requestID, String countryCode) {
        this.requestID = requestID;
        this.countryCode = countryCode;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
