/*
 * Snapshot of a wired link: addressing mode, IP, netmask, gateway, two DNS servers, cable and
 * internet flags, MAC and speed.
 */
package com.zenribex.dmsdk.model;

public class WiredInfo extends DMNetWorkInfo {

    public int mode;
    public String ip;
    public String netmask;
    public String gateway;
    public String dns1;
    public String dns2;
    public int is_cable_in;
    public int in_internet_ok;
    public String mac;
    public int speed;

    /**
     * Sets errorCode, inherited from DMNetWorkInfo, along with every field declared here; the
     * cable and internet flags are ints rather than booleans.
     */
    public WiredInfo(int errorCode, int mode, String ip, String netmask, String gateway, String dns1, String dns2, int is_cable_in, int in_internet_ok, String mac, int speed) {
        this.errorCode = errorCode;
        this.mode = mode;
        this.ip = ip;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.is_cable_in = is_cable_in;
        this.in_internet_ok = in_internet_ok;
        this.mac = mac;
        this.speed = speed;
    }
}
