package com.belnonor.verification.exceptions;

/**
 * Thrown by ConfigBuilder.Build() for the first permission the SDK needs that is not granted.
 */
public class PermissionNotGrantedException extends Exception {
    private final String permission;

    public PermissionNotGrantedException(String permission) {
        super(permission + " not granted");
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
