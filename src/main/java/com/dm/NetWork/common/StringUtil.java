package com.dm.NetWork.common;

public class StringUtil {

    /**
     * Null-safe equality: two nulls are equal, a null never equals a string.
     */
    public static boolean compareSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
