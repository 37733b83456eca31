/*
 * Gson model with a status, a PublisherNodeError under "error" and a PublisherNodeInfo under
 * "sync_node", like the consumer model but without a token.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirestorePublisherNodeInfo(
    @SerializedName("status")
    val status: String,
    @SerializedName("error")
    val error: PublisherNodeError,
    @SerializedName("sync_node")
    val syncNode: PublisherNodeInfo
)
