package com.belnonor.verification.exceptions;

/**
 * Thrown by ConfigBuilder.Build() when the app id, account sid or secret is missing.
 */
public class ConfigBuilderException extends Exception {
    public ConfigBuilderException(String message) {
        super(message);
    }
}
