/*
 * Event carrying a remote-device state and an ssid that the one-argument constructor leaves null.
 * Its three-value Statu enum is separate from the one in NetWorkStatuEvent.
 */
package com.zenribex.airdiskhdd.event;

public class RemoteDeviceStatuEvent {

    public String ssid;
    public Statu statu = Statu.DISCONNECTED;

    public RemoteDeviceStatuEvent(Statu statu) {
        this.statu = statu;
    }

    public RemoteDeviceStatuEvent(Statu statu, String ssid) {
        this.statu = statu;
        this.ssid = ssid;
    }

    public enum Statu {
        DISCONNECTED,
        CONNECTED,
        TUTK_DISCONNECTED
    }

}
