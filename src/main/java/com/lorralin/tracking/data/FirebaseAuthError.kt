/*
 * Gson model pairing the JSON keys "code" and "description" as two strings.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirebaseAuthError(
    @SerializedName("code")
    val code : String,
    @SerializedName("description")
    val description : String
)
