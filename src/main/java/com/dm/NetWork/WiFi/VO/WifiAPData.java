package com.dm.NetWork.WiFi.VO;

import android.net.wifi.ScanResult;

/**
 * One access point as the Wi-Fi screens show it: the scan result it came from, its security, the
 * password the user typed, whether the phone remembers it and whether the phone is on it.
 */
public class WifiAPData {
    /** Security types, as WifiAdmin.Connect takes them. */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private ScanResult scanResult;
    private String ssid;
    private String password;
    private boolean security;
    private int securitytype;
    private boolean remember;
    private boolean connected;
    private int level;

    public WifiAPData(ScanResult scanResult, int securitytype, int level) {
        this.scanResult = scanResult;
        this.ssid = scanResult.SSID;
        this.securitytype = securitytype;
        this.security = securitytype != SECURITY_NONE;
        this.level = level;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public int getSecuritytype() {
        return securitytype;
    }

    public boolean getRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Signal level 0..3. */
    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "WifiAPData [ssid=" + ssid + ", bssid=" + scanResult.BSSID + ", securitytype=" + securitytype
                + ", remember=" + remember + ", connected=" + connected + ", level=" + level + "]";
    }
}
