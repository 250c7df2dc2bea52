package com.zenribex.dmsdk.model;

/**
 * A device found on the LAN by the SDK's discovery. name is the device's Wi-Fi SSID.
 */
public class DMDevice {
    private String name;
    private String ip;
    private String mac;
    private String model;

    public DMDevice(String name, String ip, String mac, String model) {
        this.name = name;
        this.ip = ip;
        this.mac = mac;
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        return "DMDevice{name=" + name + ", ip=" + ip + ", mac=" + mac + ", model=" + model + '}';
    }
}
