package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

/**
 * Checks a gateway MAC, or a given MAC, against the shared CurMacthDevice prefix, ignoring case.
 */
public class MatchDeviceDefault extends AbstractMatchDevice {
    public static boolean isDevice(Context context) {
        return matchGatewayMacAddress(context, CurMacthDevice);
    }
    public static boolean isDevice(String mac) {
        return mac.regionMatches(true, 0, CurMacthDevice, 0, CurMacthDevice.length());
    }
}
