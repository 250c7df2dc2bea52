/*
 * Holds the settings of the uplink access point. An instance is either built empty and filled
 * through setters, or built whole with an error code and the connection result. ip and isConnect
 * have no setters, so an instance built empty keeps ip as the empty string and isConnect as false.
 */
package com.zenribex.dmsdk.model;

/**
 * The uplink AP the device joins as a client (repeater mode). The app fills one through the
 * setters for setDeviceRemoteAP; the SDK returns one for getDeviceRemoteAPInfo.
 */
public class DMRemoteAP extends DMNetWorkInfo {
    private String ssid;
    /**
     * The constructor that takes values never sets this, so such an instance returns null from
     * getPassword until setPassword is called.
     */
    private String password;
    private String mac;
    private int channel;
    private String encrypt;
    private String tkipAes;
    private String ip = "";
    private boolean isConnect;

    public DMRemoteAP() {
    }

    public DMRemoteAP(int errorCode, String ssid, String mac, int channel, String encrypt, String tkipAes, String ip, boolean isConnect) {
        // errorCode is not declared here; it is inherited from the superclass chain.
        this.errorCode = errorCode;
        this.ssid = ssid;
        this.mac = mac;
        this.channel = channel;
        this.encrypt = encrypt;
        this.tkipAes = tkipAes;
        this.ip = ip;
        this.isConnect = isConnect;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getTkipAes() {
        return tkipAes;
    }

    public void setTkipAes(String tkipAes) {
        this.tkipAes = tkipAes;
    }

    public String getIp() {
        return ip;
    }

    public boolean getIsConnect() {
        return isConnect;
    }
}
