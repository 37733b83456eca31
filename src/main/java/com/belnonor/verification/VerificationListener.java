package com.belnonor.verification;

import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

/**
 * Implemented by the activity that starts a verification; called on its main thread.
 */
public interface VerificationListener {
    void onVerificationStarted(VerificationStart verificationStart);

    void onVerificationSuccess(VerificationSuccess verificationSuccess);

    void onVerificationFailed(VerificationFailed verificationFailed);
}
