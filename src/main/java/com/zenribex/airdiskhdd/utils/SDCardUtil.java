package com.zenribex.airdiskhdd.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.StatFs;

import com.zenribex.dmsdk.util.DMSDCardUtil;

public class SDCardUtil {
    public static final String ACTION_USB_PERMISSION = "com.zenribex.airdiskhdd.USB_PERMISSION";
    /** Root of the USB/removable storage, known once access to the attached device is granted. */
    private static volatile String sInnerSdCardPath;

    /** Free bytes of the file system holding path. */
    public static long getAvailableSizeOf(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Asks the user for access to an attached USB storage device unless the app already has it. */
    public static void checkUsbFilePermission(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (device == null || manager == null) {
            return;
        }
        if (manager.hasPermission(device)) {
            sInnerSdCardPath = DMSDCardUtil.getSlaverSDCard();
        } else {
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_MUTABLE));
        }
    }

    public static void clearInnerSdCardPath() {
        sInnerSdCardPath = null;
    }
}
