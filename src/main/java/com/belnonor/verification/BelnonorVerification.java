package com.belnonor.verification;

import android.app.Activity;

import com.belnonor.verification.exceptions.VerificationAlreadyInProgressException;

/**
 * Verifies a phone number by a flash call: the server calls the number from a number whose last
 * digits are the code, the SDK reads the incoming call and sends the code back.
 */
public class BelnonorVerification {

    public BelnonorVerification(Config config) {
        SdkConfig.getInstance().setConfig(config);
        CallReceiver.register(SdkConfig.getInstance().getContext());
        RequestHelper.sendDeviceInfo(Utils.getDeviceDetails());
    }

    /**
     * @param activity              the VerificationListener that gets the result
     * @param phoneNumber           number to verify, with its country prefix
     * @param connectTimeoutSeconds connect timeout of the SDK's requests
     */
    public void startVerification(Activity activity, String phoneNumber, int connectTimeoutSeconds) {
        SdkConfig sdkConfig = SdkConfig.getInstance();
        if (sdkConfig.getSession().isInProgress()) throw new VerificationAlreadyInProgressException();
        sdkConfig.setListener((VerificationListener) activity);
        sdkConfig.setConnectTimeout(connectTimeoutSeconds);
        sdkConfig.getSession().start(phoneNumber);
        RequestHelper.newVerificationRequest(Utils.getCountryCode());
    }
}
