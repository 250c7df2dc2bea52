/*
 * getSecurity tests WEP first, then PSK or SAE, then EAP, so the first match wins. getSecurityStr
 * calls it and then reads the same capabilities again to name the PSK variant.
 */
package com.dm.NetWork.WiFi.Utils;

import android.net.wifi.ScanResult;

import com.dm.NetWork.WiFi.VO.WifiAPData;

/**
 * Reads an access point's security from the capabilities of its scan result, e.g.
 * "[WPA2-PSK-CCMP][ESS]".
 */
public class AccessPointUtil {

    public static int getSecurity(ScanResult result) {
        // A missing capabilities string is read as empty, which falls through to SECURITY_NONE.
        String cap = result.capabilities == null ? "" : result.capabilities;
        if (cap.contains("WEP")) {
            return WifiAPData.SECURITY_WEP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return WifiAPData.SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return WifiAPData.SECURITY_EAP;
        }
        return WifiAPData.SECURITY_NONE;
    }

    public static String getSecurityStr(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        switch (getSecurity(result)) {
            case WifiAPData.SECURITY_WEP:
                return "WEP";
            case WifiAPData.SECURITY_PSK:
                // Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets both flags and gives
                // "WPA/WPA2 PSK". "[RSN-SAE-CCMP][ESS]" sets neither, so a PSK result that came
                // only from SAE is named WPA3 SAE.
                boolean wpa = cap.contains("WPA-PSK");
                boolean wpa2 = cap.contains("WPA2-PSK") || cap.contains("RSN-PSK");
                if (!wpa && !wpa2) {
                    return "WPA3 SAE";
                }
                return wpa && wpa2 ? "WPA/WPA2 PSK" : wpa ? "WPA PSK" : "WPA2 PSK";
            case WifiAPData.SECURITY_EAP:
                return "802.1x EAP";
            default:
                return "None";
        }
    }
}
