package com.belnonor.verification;

/**
 * Body of the flash-call POST: the network's country and the device details (with the phone
 * number to call) as JSON text.
 */
class VerificationRequest {
    final String countryCode;
    final String deviceDetails;

    VerificationRequest(String countryCode, String deviceDetails) {
        this.countryCode = countryCode;
        this.deviceDetails = deviceDetails;
    }
}
