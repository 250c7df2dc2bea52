/*
 * Registers two MAC patterns in the shared list when the class is first initialized. isDevice
 * tests a MAC against every registered pattern and turns any exception into false, and
 * connectedDevice applies that test to the current gateway MAC.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

import com.dm.NetWork.NetWorkUtils;

public class DeviceMatch extends AbstractMatchDevice {
    /**
     * In these patterns '.' is the regex wildcard, so any separator character between octets
     * matches.
     */
    final static String[] area = new String[]{
            "84.5[dD]{1}.[dD]{1}7.[0-9A-Fa-f]{2}." +
                    "[0-9A-Fa-f]{2}.[0-9A-Fa-f]{2}",
            "(3[cC].40.4[fF].00.[0-9A-Fa-f]{2}.[0-9A-Fa-f]{2})"
    };
    static {
        addMacthArea(area);
    }
    public static boolean isDevice(String mac) {
        boolean ret = false;
        try {
            ret = isContains(mac);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    public static boolean connectedDevice(Context context) {
        String mac = NetWorkUtils.getGatewayMacAddress(context);
        if (mac != null)
            return isDevice(mac);
        return false;
    }
}
