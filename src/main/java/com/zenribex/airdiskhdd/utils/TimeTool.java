package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class TimeTool {

    /** True when both times (epoch ms) fall on the same calendar day in the phone's time zone. */
    public static boolean isSameDayOfMillis(long ms1, long ms2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(ms1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(ms2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** The day of a picture as a header text in the phone's locale, e.g. "Monday, March 2, 2020". */
    public static String formatPicDate(Context context, long ms) {
        return DateUtils.formatDateTime(context, ms,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
    }
}
