/*
 * Gson model joining status, token, a FirebaseListenerNodeError under "error" and a
 * FirebaseListenerNodeInfo parsed from the "sync_node" object.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirebaseConsumerNodeInfo(
    @SerializedName("status")
    val status : String,
    @SerializedName("token")
    val token : String,
    @SerializedName("error")
    val error : FirebaseListenerNodeError,
    @SerializedName("sync_node")
    val syncNode : FirebaseListenerNodeInfo
)
