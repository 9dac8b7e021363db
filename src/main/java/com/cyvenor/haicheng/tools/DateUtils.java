/*
 * Formats the current local time as year, month and day digits, an underscore, then hour, minute
 * and second digits, usable in file names.
 */
package com.cyvenor.haicheng.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }
}
