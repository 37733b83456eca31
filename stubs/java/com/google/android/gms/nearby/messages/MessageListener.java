/*
 * Stand-in for Google Nearby's message listener (com.google.android.gms:play-services-nearby, not
 * served by any registry).
 */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    public abstract void onFound(Message message);

    public void onLost(Message message) {
    }
}
