/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by any registry):
 * signs in with a custom token at the stand-in server (identitytoolkit.googleapis.com), which
 * accepts only tokens the app's backend issued.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInBackend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return StandInBackend.send("POST",
                "https://identitytoolkit.googleapis.com/v1/accounts:signInWithCustomToken", StandInBackend.JSON,
                () -> new JSONObject().put("token", token).put("returnSecureToken", true)
                        .toString().getBytes(StandardCharsets.UTF_8),
                body -> {
                    new JSONObject(body).getString("idToken");
                    return new AuthResult() {};
                });
    }
}
