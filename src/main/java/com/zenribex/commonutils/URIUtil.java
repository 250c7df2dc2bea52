package com.zenribex.commonutils;

import java.io.UnsupportedEncodingException;

/**
 * URI escaping for a URL given as plain text.
 */
public class URIUtil {
    private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "-_.!~*'();/?:@&=+$,#[]";

    /**
     * Escapes, as UTF-8 percent codes, every character of the path and query that may not stand
     * there as it is (spaces, non-ASCII, ...); escapes already present are kept.
     */
    public static String encodePathQuery(String unescaped) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < unescaped.length(); i++) {
            char c = unescaped.charAt(i);
            if (ALLOWED.indexOf(c) >= 0 || (c == '%' && i + 2 < unescaped.length()
                    && Character.digit(unescaped.charAt(i + 1), 16) >= 0 && Character.digit(unescaped.charAt(i + 2), 16) >= 0)) {
                sb.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < unescaped.length() ? i + 2 : i + 1;
            for (byte b : unescaped.substring(i, end).getBytes("UTF-8")) {
                sb.append('%').append(String.format("%02X", b & 0xFF));
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
