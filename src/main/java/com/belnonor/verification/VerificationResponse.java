/*
 * Read-only view of the verification requests' reply. It holds a top-level status and a data block
 * with the flash-call parameters: time limit, call-state token, caller numbers and code length.
 * The data block also carries the server's verification record, with its id, status and reason.
 */
package com.belnonor.verification;

/**
 * Reply of the flash-call requests.
 */
class VerificationResponse {
    private String status;
    private Data data;

    String getStatus() {
        return status;
    }

    Data getData() {
        return data;
    }

    static class Data {
        private long timeoutMillis;
        private Verification verification;
        private String callState;
        private String[] numbers;
        /**
         * How many trailing digits of the caller's number form the code, matching the digits that
         * VerificationResultHandler.ratify keeps.
         */
        private int digits;

        long getTimeoutMillis() {
            return timeoutMillis;
        }

        Verification getVerification() {
            return verification;
        }

        String getCallState() {
            return callState;
        }

        String[] getNumbers() {
            return numbers;
        }

        int getDigits() {
            return digits;
        }
    }

    static class Verification {
        private String id;
        private String status;
        private String reason;

        String getId() {
            return id;
        }

        String getStatus() {
            return status;
        }

        String getReason() {
            return reason;
        }
    }
}
