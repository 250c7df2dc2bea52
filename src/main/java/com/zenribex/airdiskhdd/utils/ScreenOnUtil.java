/*
 * Keeps the display awake and lets it sleep again, choosing the mechanism by API level: below 17
 * it holds a screen-bright wake lock in a static field, and from 17 on it sets a keep-screen-on
 * flag on the Activity's window. From API 17 the context is cast to reach its window, so it must
 * be an Activity.
 */
package com.zenribex.airdiskhdd.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

public class ScreenOnUtil {

    /**
     * Only the pre-17 path sets this, and null means no lock is held, so setScreenOff then skips
     * release.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * 加锁，屏幕不息屏
     *
     * @param context
     */
    public static void setScreenOn(Context context) {
        if (Build.VERSION.SDK_INT < 17) {
            PowerManager pManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            assert pManager != null;
            wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            ((Activity) context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 释放设备电源锁
     *
     * @param context
     */
    public static void setScreenOff(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

}
