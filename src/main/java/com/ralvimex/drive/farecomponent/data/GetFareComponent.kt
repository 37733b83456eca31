/*
 * Gson model of one fare component: an integer amount, a key, and flags for whether it applies and
 * whether it is inclusive.
 */
package com.ralvimex.drive.farecomponent.data

import com.google.gson.annotations.SerializedName

data class GetFareComponent(
        @SerializedName("amount")
        val amount: Int,
        @SerializedName("isApplicable")
        val isApplicable: Boolean,
        @SerializedName("isInclusive")
        val isInclusive: Boolean,
        @SerializedName("key")
        val key: String
)
