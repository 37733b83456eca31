package com.belnonor.verification.contracts;

/**
 * Why a verification ended without success: an SDK error code (8xx) or the server's HTTP status.
 */
public class VerificationFailed {
    private final int errorCode;
    private final String errorMessage;
    private final String miscData;
    private final String requestID;

    public VerificationFailed(int errorCode, String errorMessage, String miscData, String requestID) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.miscData = miscData;
        this.requestID = requestID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMiscData() {
        return miscData;
    }

    public String getRequestID() {
        return requestID;
    }
}
