/*
 * Single-method callback that passes a received message to its listener as a plain string.
 */
package com.ralvimex.drive.interfaces;

public interface MessageReceived {
 void OnMessageReceived(String message);
}
