/*
 * Reacts to USB device attach and detach broadcasts: on attach it has SDCardUtil check file
 * permission for the device, and on detach it clears the stored inner SD card path.
 */
package com.zenribex.airdiskhdd.broadcastreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.zenribex.airdiskhdd.utils.SDCardUtil;

public class GlobalUSBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored; any other unlisted action falls through the switch and does
        // nothing.
        if (action == null) {
            return;
        }
        switch (action) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                UsbDevice device_add = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                SDCardUtil.checkUsbFilePermission(context, device_add);
                break;

            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                Log.e("USB", "detached !!!!!!!!!!!!!!!");
                SDCardUtil.clearInnerSdCardPath();
                break;
        }
    }
}
