/*
 * Holds one set of Wi-Fi settings: type, disabled flag, SSID, encryption, password, channel, key
 * length, format, and an address block made of MAC, IP, netmask and broadcast. Only errorCode is
 * public; the other fields have package access plus a getter and setter each, and no value is
 * validated. Three constructors cover an empty object, an error-only result and a fully filled
 * setting.
 */
package com.zenribex.dmsdk.model;

public class DMWifiSetting {
    /**
     * Public with no getter or setter, and the one-argument constructor is the only one that sets
     * it.
     */
    public int errorCode;
    int wifiType;
    int disabled;
    String ssid;
    String encrypt;
    String wifiPassword;
    int channel;
    int encryptLen;
    String format;
    String mac;
    String ip;
    String netmask;
    /**
     * Spelled brocastcast in the field, getter and setter alike, so a rename must change all three
     * together.
     */
    String brocastcast;

    /**
     * Leaves every field at 0 or null for the setters to fill.
     */
    public DMWifiSetting() {
    }

    /**
     * Sets errorCode alone and leaves every setting at its default.
     */
    public DMWifiSetting(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Parameters come ints first and then strings, not in field order: encryptLen precedes channel
     * and wifiPassword precedes encrypt, so positional callers must follow this signature;
     * errorCode stays 0.
     */
    public DMWifiSetting(int wifiType, int disabled, int encryptLen, int channel, String ssid, String wifiPassword, String encrypt, String format, String mac, String ip, String netmask, String brocastcast) {
        this.wifiType = wifiType;
        this.disabled = disabled;
        this.ssid = ssid;
        this.encrypt = encrypt;
        this.wifiPassword = wifiPassword;
        this.channel = channel;
        this.encryptLen = encryptLen;
        this.format = format;
        this.mac = mac;
        this.ip = ip;
        this.netmask = netmask;
        this.brocastcast = brocastcast;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getEncryptLen() {
        return encryptLen;
    }

    public void setEncryptLen(int encryptLen) {
        this.encryptLen = encryptLen;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getBrocastcast() {
        return brocastcast;
    }

    public void setBrocastcast(String brocastcast) {
        this.brocastcast = brocastcast;
    }

}
