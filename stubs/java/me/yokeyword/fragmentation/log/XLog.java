// Stand-in for the MVP kit's XLog: error logging through android.util.Log.
package me.yokeyword.fragmentation.log;

import android.util.Log;

public class XLog {
    private static final String TAG = "XLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, args.length > 0 ? String.format(msg, args) : msg);
    }
}
