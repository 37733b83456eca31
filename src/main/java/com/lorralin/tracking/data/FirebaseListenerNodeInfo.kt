/*
 * Gson model for the "col_name", "doc_name" and "sync_path" keys; the last one is stored in
 * fieldPath, not a property named after the key.
 */
package com.lorralin.tracking.data

import com.google.gson.annotations.SerializedName

data class FirebaseListenerNodeInfo (
    @SerializedName("col_name")
    val colName : String,
    @SerializedName("doc_name")
    val docName : String,
    @SerializedName("sync_path")
    val fieldPath : String
)
