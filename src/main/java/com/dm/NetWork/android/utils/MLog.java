/*
 * Static logging entry points for verbose, info, debug, warn and error levels, each taking either
 * a tag string or an object, plus method-name and stack-trace helpers. Every method ignores its
 * arguments, writes nothing and returns -1.
 */
package com.dm.NetWork.android.utils;

public class MLog {
    private static final int LENGTH = 5;
    private static final Boolean LOG_OUT = true;

    public static int v(String TAG, String msg) {
        return -1;
    }

    /**
     * The Object overloads also leave the object unread; no tag is derived from it, and the result
     * is the same -1.
     */
    public static int v(Object object, String msg) {
        return -1;
    }

    public static int i(String TAG, String msg) {
        return -1;
    }

    public static int i(Object object, String msg) {
        return -1;
    }

    public static int d(String TAG, String msg) {
        return -1;
    }

    public static int d(Object object, String msg) {
        return -1;
    }

    public static int w(String TAG, String msg) {
        return -1;
    }

    public static int w(Object object, String msg) {
        return -1;
    }

    public static int e(String TAG, String msg) {
        return -1;
    }

    public static int e(Object object, String msg) {
        return -1;
    }

    public static int printMethodName(String TAG) {
        return -1;
    }

    public static int printStackTrace(String TAG) {
        return -1;
    }

}
