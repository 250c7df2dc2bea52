package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Facts about the phone and the app that are sent to the device and to the log server.
 */
public class AndroidConfig {
    private static final String KEY_UUID = "PHONE_UUID";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * A random id made on first use and kept in the preferences, so the device sees one phone.
     */
    public static synchronized String getDeviceUuid(Context context) {
        String uuid = SPUtils.get(context, KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtils.put(context, KEY_UUID, uuid);
        }
        return uuid;
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }
}
