package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.VO.WifiAPData;

import java.util.List;

/**
 * The phone's Wi-Fi through WifiManager: switch it on or off, join a network (new or saved) and
 * forget one. Networks are matched by SSID.
 */
public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Replaces any saved network of this SSID with a new one and joins it. The access point seen
     * in the last scan with this SSID (the strongest) is pinned by its BSSID.
     */
    public boolean Connect(String ssid, String password, int type) {
        Forget(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        ScanResult best = null;
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID) && (best == null || r.level > best.level)) {
                    best = r;
                }
            }
        }
        if (best != null) {
            config.BSSID = best.BSSID;
        }
        switch (type) {
            case WifiAPData.SECURITY_WEP:
                config.wepKeys[0] = quote(password);
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WifiAPData.SECURITY_PSK:
                config.preSharedKey = quote(password);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WifiAPData.SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.enterpriseConfig.setPassword(password);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int netId = mWifiManager.addNetwork(config);
        return netId != -1 && join(netId);
    }

    /**
     * Joins the saved network of this SSID; false when the phone has none.
     */
    public boolean connectConfiguration(String ssid) {
        WifiConfiguration config = find(ssid);
        return config != null && join(config.networkId);
    }

    /**
     * Removes every saved network of this SSID; true when one was removed.
     */
    public boolean Forget(String ssid) {
        boolean removed = false;
        WifiConfiguration config;
        while ((config = find(ssid)) != null && mWifiManager.removeNetwork(config.networkId)) {
            removed = true;
        }
        if (removed) {
            mWifiManager.saveConfiguration();
        }
        return removed;
    }

    public WifiConfiguration find(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration c : configs) {
                if (quote(ssid).equals(c.SSID) || ssid.equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }

    private boolean join(int netId) {
        return mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }
}
