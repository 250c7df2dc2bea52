package com.zenribex.dmsdk.model;

/**
 * An access point seen by the device's Wi-Fi scan. encryptInfo is e.g. "NONE", "WPA2-PSK" or
 * "WPA2-1X"; record is 1 when the device remembers this AP; wifiSignal is the RSSI in dBm.
 */
public class DMAP {
    private String ssid;
    private String mac;
    private int channel;
    private String encryptInfo;
    private String tkipAes;
    private int wifiSignal;
    private int record;
    private String password;

    public DMAP(String ssid, String mac, int channel, String encryptInfo, String tkipAes, int wifiSignal, int record, String password) {
        this.ssid = ssid;
        this.mac = mac;
        this.channel = channel;
        this.encryptInfo = encryptInfo;
        this.tkipAes = tkipAes;
        this.wifiSignal = wifiSignal;
        this.record = record;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }

    public int getChannel() {
        return channel;
    }

    public String getEncryptInfo() {
        return encryptInfo;
    }

    public String getTkipAes() {
        return tkipAes;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public int getRecord() {
        return record;
    }

    public String getPassword() {
        return password;
    }
}
