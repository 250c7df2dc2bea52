/*
 * Reads and writes single values in the private preferences file "share_data". put picks the
 * setter from the runtime type of the value; get picks the getter from the type of the default, so
 * a value must be read back with a default of the type it was stored as.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's shared preferences. The type of the default picks the getter.
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * String, Integer, Boolean, Float and Long are stored as their own types; anything else is
     * stored as its String.valueOf text, so a Double 1.5 becomes "1.5" and null becomes "null".
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultObject) {
        SharedPreferences sp = sp(context);
        Object ret;
        if (defaultObject instanceof Integer) {
            ret = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            ret = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            ret = sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            ret = sp.getLong(key, (Long) defaultObject);
        } else {
            // A null default and defaults of types not listed above fall to this branch, which
            // needs a String or null default; values stored by put's String.valueOf branch come
            // back only through it.
            ret = sp.getString(key, (String) defaultObject);
        }
        // The value has the default's type, so the unchecked cast matches what the caller asked
        // for.
        return (T) ret;
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
