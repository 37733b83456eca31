/*
 * Gson model holding only the "col_name" and "doc_name" keys; unlike FirebaseListenerNodeInfo it
 * has no sync path.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class PublisherNodeInfo(
    @SerializedName("col_name")
    val colName : String,
    @SerializedName("doc_name")
    val docName : String
)
