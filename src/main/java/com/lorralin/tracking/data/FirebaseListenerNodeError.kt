/*
 * Code and description pair that FirebaseConsumerNodeInfo reads from its "error" key.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirebaseListenerNodeError (
    @SerializedName("code")
    val code : String,
    @SerializedName("description")
    val description : String
)
