/*
 * Decides whether a MAC address belongs to a target device in one of two ways. The first tests it
 * against regex patterns kept in a static list that subclasses fill. The second compares a
 * case-insensitive prefix with the gateway MAC that NetWorkUtils reports. The list and the current
 * prefix are static, so every subclass reads and writes the same state. The list grows with each
 * add and never drops duplicates.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.common.StringPatternMatch;

import java.util.ArrayList;
import java.util.Iterator;

public class AbstractMatchDevice {

    final protected static String MAC_DEVICE_AIRDISK = "84:5d:d7";
    /**
     * Extends the base prefix by ":a", so a gateway matches only if the character after the base
     * prefix is also 'a' or 'A'.
     */
    final protected static String MAC_DEVICE_AIRMUSIC = MAC_DEVICE_AIRDISK + ":a";

    /**
     * Default prefix used by MatchDeviceDefault.
     */
    protected static String CurMacthDevice = MAC_DEVICE_AIRDISK;
    protected static ArrayList<String> macthArea = new ArrayList<String>();

    protected static boolean addMacthArea(String area) {
        macthArea.add(area);
        return true;
    }

    protected static boolean addMacthArea(String[] area) {
        for (String item : area) {
            macthArea.add(item);
        }
        return true;
    }

    /**
     * Returns false when no patterns are registered or when StringPatternMatch.isMacAddr rejects
     * the string, and returns true as soon as StringPatternMatch.isMatch accepts one pattern.
     */
    protected static boolean isContains(String mac) {
        if (macthArea.size() > 0)
            if (StringPatternMatch.isMacAddr(mac)) {
                for (String macArea : macthArea) {
                    if (StringPatternMatch.isMatch(mac, macArea)) {
                        return true;
                    }
                }
            }
        return false;
    }

    protected static boolean isAirDiskDevice(Context context) {
        return matchGatewayMacAddress(context, MAC_DEVICE_AIRDISK);
    }

    protected static boolean isAirMusicDevice(Context context) {
        return matchGatewayMacAddress(context, MAC_DEVICE_AIRMUSIC);
    }

    /**
     * Compares only the first devicMacAddress.length() characters, ignoring case. For example,
     * gateway "84:5D:D7:12:34:56" against "84:5d:d7" gives true, and a gateway MAC shorter than
     * the prefix gives false.
     */
    protected static boolean matchGatewayMacAddress(Context context, String devicMacAddress) {
        String gMacAddress = NetWorkUtils.getGatewayMacAddress(context);
        if (gMacAddress != null)
            return gMacAddress.regionMatches(true, 0, devicMacAddress, 0, devicMacAddress.length());
        return false;
    }

}
