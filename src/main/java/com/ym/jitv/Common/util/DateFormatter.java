/*
 * Formats an epoch time in milliseconds with a SimpleDateFormat pattern, using the default time
 * zone and locale.
 */
package com.ym.jitv.Common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static String formatTime(String format, long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
