/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: date formatting. */
package com.ellerix.commonbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

    /** 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss */
    public static String getFormat(long millis) {
        return getFormat("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String getFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 前一天, yyyy-MM-dd */
    public static String getUpDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getFormat("yyyy-MM-dd", calendar.getTime());
    }
}
