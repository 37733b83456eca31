/*
 * Stand-in for Firebase Auth's sign-in result (com.google.firebase:firebase-auth, not served by
 * any registry). The app reads nothing from it, only whether the sign-in Task succeeded.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
