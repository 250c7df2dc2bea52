/*
 * Gson model of the data part of a device-info reply: the device's mac, name, type and online
 * state, each read from the JSON key in its annotation and exposed only through a getter.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BCDeviceInfoData {

    @SerializedName("mac")
    @Expose
    private String mac;
    @SerializedName("device_name")
    @Expose
    private String deviceName;
    @SerializedName("device_type")
    @Expose
    private String deviceType;
    /**
     * A reply without this key leaves it false, the boolean default.
     */
    @SerializedName("online")
    @Expose
    private boolean online;

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean getOnline() {
        return online;
    }
}
