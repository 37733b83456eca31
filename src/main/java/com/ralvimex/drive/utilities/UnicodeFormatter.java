package com.ralvimex.drive.utilities;

import java.util.Locale;

public class UnicodeFormatter {

    /** A byte as two lowercase hex digits, e.g. (byte) 0xA5 gives "a5". */
    public static String byteToHex(byte b) {
        return String.format(Locale.ENGLISH, "%02x", b & 0xff);
    }
}
