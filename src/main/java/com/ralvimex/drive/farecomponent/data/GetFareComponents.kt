/*
 * Gson wrapper mapping the get_fare_components JSON array to a list of fare components.
 */
package com.ralvimex.drive.farecomponent.data

import com.google.gson.annotations.SerializedName

data class GetFareComponents(
        @SerializedName("get_fare_components")
        val get_fare_components: List<GetFareComponent>
)
