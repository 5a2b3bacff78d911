package biz.ralnorex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {
    public static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public static String dateTimeToDateStringYYYYMMDD(Date date) {
        return simpleDateFormat1.format(date);
    }

    public static String dateTimeToDateStringYYYYMMDDHHMM(Date date) {
        return simpleDateFormat2.format(date);
    }
}
