// Stand-in for HelloDaemon's DaemonEnv: remembers the work service and how often the daemon wakes it.
package com.xdandroid.hellodaemon;

import android.content.Context;

public final class DaemonEnv {
    static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    static boolean sInitialized;

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sInitialized = true;
    }
}
