package com.dm.NetWork.common;

import java.util.regex.Pattern;

public class StringPatternMatch {
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

    /**
     * Six hex octets separated by ':' or '-', e.g. "84:5D:D7:01:02:03".
     */
    public static boolean isMacAddr(String text) {
        return text != null && MAC.matcher(text).matches();
    }

    /**
     * True when the whole text matches the regular expression.
     */
    public static boolean isMatch(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }
}
