/*
 * Event carrying a connection state from the nested three-value enum and an optional ssid. The
 * ssid stays null when the one-argument constructor is used.
 */
package com.zenribex.airdiskhdd.event;

public class NetWorkStatuEvent {
    public String ssid;

    public Statu statu = Statu.DISCONNECTED;

    public NetWorkStatuEvent(Statu statu) {
        this.statu = statu;
    }

    public NetWorkStatuEvent(Statu statu, String ssid) {
        this.statu = statu;
        this.ssid = ssid;
    }

    public enum Statu {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }
}
