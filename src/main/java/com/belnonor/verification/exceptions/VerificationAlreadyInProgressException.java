package com.belnonor.verification.exceptions;

/**
 * Thrown by startVerification while an earlier verification has not ended.
 */
public class VerificationAlreadyInProgressException extends RuntimeException {
    public VerificationAlreadyInProgressException() {
        super("A verification is already in progress");
    }
}
