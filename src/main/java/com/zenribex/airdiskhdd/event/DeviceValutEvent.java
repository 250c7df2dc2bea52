/*
 * Event reporting a password result, where type picks VAULT_PASSWORD or DEVICE_PASSWORD. The
 * two-argument constructor leaves ip, name, mac and model null, while the long one fills them.
 */
package com.zenribex.airdiskhdd.event;

public class DeviceValutEvent {
    public static final int VAULT_PASSWORD = 0;
    public static final int DEVICE_PASSWORD = 1;

    public int ret, type;
    public String ip, name, mac, model;

    public DeviceValutEvent(int type, int ret) {
        this.ret = ret;
        this.type = type;
    }

    public DeviceValutEvent(int type, int ret, String ip, String name, String mac, String model) {
        this.ret = ret;
        this.type = type;
        this.ip = ip;
        this.name = name;
        this.mac = mac;
        this.model = model;
    }
}
