package com.belnonor.verification;

import android.content.Context;

/**
 * The SDK's state: app context, config, the listener and connect timeout of the running
 * verification, and its session.
 */
final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private Context context;
    private Config config;
    private VerificationListener listener;
    private int connectTimeout = 10;
    private final Session session = new Session();

    static SdkConfig getInstance() {
        return INSTANCE;
    }

    Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    Config getConfig() {
        return config;
    }

    void setConfig(Config config) {
        this.config = config;
    }

    VerificationListener getListener() {
        return listener;
    }

    void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    /**
     * In seconds.
     */
    int getConnectTimeout() {
        return connectTimeout;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    Session getSession() {
        return session;
    }

    /**
     * One verification: the number being verified, the id the server gave it, and the listener
     * waiting for its flash call. It is in progress from start until a result is reported.
     */
    static final class Session {
        private String phoneNumber;
        private String verificationId;
        private FlashCallListener flashCallListener;
        private boolean inProgress;

        String getPhoneNumber() {
            return phoneNumber;
        }

        String getVerificationId() {
            return verificationId;
        }

        void setVerificationId(String verificationId) {
            this.verificationId = verificationId;
        }

        FlashCallListener getFlashCallListener() {
            return flashCallListener;
        }

        void setFlashCallListener(FlashCallListener flashCallListener) {
            this.flashCallListener = flashCallListener;
        }

        boolean isInProgress() {
            return inProgress;
        }

        void start(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            this.verificationId = null;
            this.inProgress = true;
        }

        void end() {
            inProgress = false;
            flashCallListener = null;
        }
    }
}
