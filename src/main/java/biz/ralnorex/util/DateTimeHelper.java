/*
 * Formats a Date as year-month-day text with Japanese unit characters, optionally with 24-hour
 * time, through two shared SimpleDateFormat instances in the default locale and time zone.
 */
package biz.ralnorex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public static String dateTimeToDateStringYYYYMMDD(Date date) {
        return dateFormat.format(date);
    }

    public static String dateTimeToDateStringYYYYMMDDHHMM(Date date) {
        return dateTimeFormat.format(date);
    }
}
