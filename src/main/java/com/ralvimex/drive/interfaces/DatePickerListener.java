/*
 * Generic callback that hands over the chosen date as whatever type T the implementer picks.
 */
package com.ralvimex.drive.interfaces;

public interface DatePickerListener<T> {
     void onDateSelected(T data);
}
