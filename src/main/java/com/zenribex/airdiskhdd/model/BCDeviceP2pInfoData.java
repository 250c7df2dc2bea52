/*
 * Holds the device id that Gson reads from the "dev_id" key inside the reply's data object, with
 * plain accessors.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BCDeviceP2pInfoData {

    @SerializedName("dev_id")
    @Expose
    public String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

}
