/*
 * Device details from a shared payload's info object; name, MAC and model have getters, while
 * license and bc are read as fields.
 */
package com.zenribex.airdiskhdd.model;

public class ShareDeviceInfo {

    public String name;
    public String mac;
    public String license;
    public String model;
    public String bc;

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }
}
