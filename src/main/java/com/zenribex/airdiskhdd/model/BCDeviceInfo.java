/*
 * Gson model of a device-info reply: a numeric error_code, public and also behind a getter, and a
 * data object read into BCDeviceInfoData.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BCDeviceInfo {

    @SerializedName("error_code")
    @Expose
    public Integer errorCode;
    @SerializedName("data")
    @Expose
    private BCDeviceInfoData data;

    public Integer getErrorCode() {
        return errorCode;
    }

    public BCDeviceInfoData getData() {
        return data;
    }
}
