/*
 * Stand-in for a Google Nearby message (com.google.android.gms:play-services-nearby, not served
 * by any registry): a typed byte payload.
 */
package com.google.android.gms.nearby.messages;

public class Message {
    private final byte[] content;
    private final String type;

    public Message(byte[] content, String type) {
        this.content = content;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
