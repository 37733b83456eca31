/*
 * Immutable holder of the app's server credentials and its signing-certificate hash. The
 * constructor is package-private, so apps obtain one through ConfigBuilder.Build.
 */
package com.belnonor.verification;

/**
 * The app's credentials at the verification server, and its signing-certificate hash.
 */
public class Config {
    private final String appId;
    private final String accountSid;
    private final String appSecret;
    /**
     * Base64 SHA-256 of the first signing certificate, or "" when Utils.getAppSignature finds
     * none.
     */
    private final String signature;

    Config(String appId, String accountSid, String appSecret, String signature) {
        this.appId = appId;
        this.accountSid = accountSid;
        this.appSecret = appSecret;
        this.signature = signature;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountSid() {
        return accountSid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getSignature() {
        return signature;
    }
}
