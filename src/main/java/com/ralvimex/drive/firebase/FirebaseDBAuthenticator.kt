/*
 * Signs into Firebase Auth with a custom token and, on success, stores the boolean
 * "is_firebase_auth_successful" in SharedPreference. A null token or activity ends the call before
 * any sign-in.
 */
package com.ralvimex.drive.firebase

import android.app.Activity

import com.google.firebase.auth.FirebaseAuth
import com.ralvimex.drive.utilities.SharedPreference

object FirebaseDBAuthenticator {

    private var mAuth: FirebaseAuth? = null

    fun callFirebaseAuth(token: String?, activity: Activity?) {
        mAuth = FirebaseAuth.getInstance()
        if (token == null || activity == null || mAuth == null) return


        val task = mAuth?.signInWithCustomToken(token!!)

        if (task != null) {
            // The listener is scoped to the activity, so Firebase drops it when that activity
            // stops. A failed sign-in writes nothing.
            task.addOnCompleteListener(activity!!) { task ->
                if (task.isSuccessful) {
                    SharedPreference(activity).putBoolean(
                        "is_firebase_auth_successful",
                        true
                    )
                }

            }
        }

    }

}
