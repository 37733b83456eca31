/*
 * Gson model for a token reply: a status string, a nested FirebaseAuthError under "error", and the
 * "token" key read into authToken.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirebaseAuthTokenData (
    @SerializedName("status")
    val status : String,
    @SerializedName("error")
    val error : FirebaseAuthError,
    @SerializedName("token")
    val authToken : String
)
