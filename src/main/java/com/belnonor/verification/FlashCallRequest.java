package com.belnonor.verification;

/**
 * Body of the ratify PUT: the code read from the caller's number, the number itself and the
 * call-state token.
 */
class FlashCallRequest {
    final String code;
    final String callValue;
    final String token;

    FlashCallRequest(String code, String callValue, String token) {
        this.code = code;
        this.callValue = callValue;
        this.token = token;
    }
}
