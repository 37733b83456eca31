package com.ralvimex.drive.kotlinextensions

import android.text.Editable

/** The element at index 1; throws when the list has fewer than two. */
fun <T> List<T>.second(): T = this[1]

fun <T> List<T>.singleItem(): Boolean = size == 1

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

/** part as a whole-number percentage of total (rounded down); 0 when total is 0. */
fun divideToPercent(part: Int, total: Int): Int = if (total == 0) 0 else part * 100 / total
