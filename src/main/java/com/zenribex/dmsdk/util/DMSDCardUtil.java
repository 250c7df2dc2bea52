package com.zenribex.dmsdk.util;

import android.text.TextUtils;

import java.io.File;

public class DMSDCardUtil {

    /**
     * Root of the removable (secondary) SD card: SECONDARY_STORAGE if the system sets it, else the
     * first readable volume under /storage other than the emulated one, else the legacy
     * "/storage/sdcard1".
     */
    public static String getSlaverSDCard() {
        String env = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(env)) {
            return env.split(":")[0];
        }
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File v : volumes) {
                if (!v.getName().equals("emulated") && !v.getName().equals("self") && v.isDirectory() && v.canRead()) {
                    return v.getAbsolutePath();
                }
            }
        }
        return "/storage/sdcard1";
    }
}
