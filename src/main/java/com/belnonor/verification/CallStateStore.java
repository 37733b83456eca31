package com.belnonor.verification;

/**
 * Keeps the call-state token the server gave the running verification; it goes back with the
 * ratify request.
 */
final class CallStateStore {
    private static String callState;

    static void save(String state) {
        callState = state;
    }

    static String get() {
        return callState;
    }
}
