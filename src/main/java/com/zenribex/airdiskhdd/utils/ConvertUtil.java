package com.zenribex.airdiskhdd.utils;

import java.math.BigDecimal;

public class ConvertUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Size in the largest unit that keeps the value at 1 or more, with scale decimals, e.g.
     * (1536, 2) gives "1.50 KB".
     */
    public static String convertFileSize(long size, int scale) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " " + UNITS[0];
        }
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + UNITS[unit];
    }

    /**
     * Like convertFileSize, rounded to whole units when round is true and to two decimals otherwise.
     */
    public static String byteConvert(long size, boolean round) {
        return convertFileSize(size, round ? 0 : 2);
    }
}
