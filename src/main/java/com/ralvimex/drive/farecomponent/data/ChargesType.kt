/*
 * Enum of two charge kinds, exclusive and inclusive, each given an integer code.
 */
package com.ralvimex.drive.farecomponent.data

enum class ChargesType(value: Int) {
    EXCLUSIVE(0),
    INCLUSIVE(1)
}
