/*
 * Pairs a charge kind with the list of string entries under that kind.
 */
package com.ralvimex.drive.farecomponent.data

data class Ex_InclusiveCharges(
    val chargesType: ChargesType,
    val list: List<String>
)
