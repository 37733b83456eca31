package com.ralvimex.drive.utilities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date-time conversions for the taxi meter's packets.
 */
public class DateTime {

    /**
     * The meter sends its date and time as "ddMMyyHHmmss" (date first, as in its GPS sentences), e.g.
     * "150324093005" is returned as "2024-03-15 09:30:05", the app's own format. A value in any other
     * form is returned unchanged.
     */
    public static String convertMeterDateTime(String meterDateTime) {
        if (meterDateTime == null) return null;
        SimpleDateFormat meterFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.ENGLISH);
        meterFormat.setLenient(false);
        String value = meterDateTime.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = meterFormat.parse(value, position);
        if (date == null || position.getIndex() != value.length()) return meterDateTime;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }
}
