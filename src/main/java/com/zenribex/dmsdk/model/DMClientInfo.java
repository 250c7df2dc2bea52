package com.zenribex.dmsdk.model;

/**
 * A phone or computer connected to the device, with the name and uuid it gave when connecting.
 */
public class DMClientInfo {
    private String name;
    private String ip;
    private String uuid;

    public DMClientInfo(String name, String ip, String uuid) {
        this.name = name;
        this.ip = ip;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUuid() {
        return uuid;
    }
}
