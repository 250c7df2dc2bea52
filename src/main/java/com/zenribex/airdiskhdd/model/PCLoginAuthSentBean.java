/*
 * Builds the outgoing PC login JSON envelope: version defaults to 2, reserve is optional, and
 * device_info carries the payload.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PCLoginAuthSentBean {

    @SerializedName("version")
    @Expose
    public Integer version = 2;
    @SerializedName("reserve")
    @Expose
    public String reserve;
    @SerializedName("device_info")
    @Expose
    public PCLoginAuthSentDataBean deviceInfo;

    public PCLoginAuthSentBean(PCLoginAuthSentDataBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
	
}
