/*
 * Helpers for file names and sizes that hand their work to ConvertUtil, Uri and FileUtil.
 */
package com.zenribex.airdiskhdd.utils;

import android.net.Uri;

public class FileInfoUtils {
    public static String getLegibilityFileSize(long size) {
        // Always uses two decimals above bytes, e.g. 1536 gives "1.50 KB".
        return ConvertUtil.convertFileSize(size, 2);
    }

    /**
     * Last path segment without any query, e.g. "http://h//a/b.jpg?token=x" gives "b.jpg".
     */
    public static String getRealFileName(String path) {
        if (path == null) {
            return "";
        }
        // The query is cut first so a '/' inside it cannot be taken as the last separator; a path
        // with no '/' comes back whole.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String decode(String s) {
        // Null passes through as null.
        return s == null ? null : Uri.decode(s);
    }

    public static String encodeUri(String url) {
        return FileUtil.encodeUri(url);
    }
}
