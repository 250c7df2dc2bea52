/*
 * Models a JSON reply made of an error code, a message and a data object that holds a device id.
 * The static helper below pulls that id out only when the reply reports success.
 */
package com.zenribex.airdiskhdd.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BCDeviceP2pInfo {

    /**
     * {
     * "data": {
     * "dev_id": "[S]0000_0000_00000000000000000000000000000000"
     * },
     * "error_code": 0,
     * "error_msg": "success"
     * }
     */
    @SerializedName("error_code")
    @Expose
    public Integer errorCode;
    /**
     * Private, yet Gson still fills it by reflection from "error_msg".
     */
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;
    @SerializedName("data")
    @Expose
    private BCDeviceP2pInfoData data;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public BCDeviceP2pInfoData getData() {
        return data;
    }

    public void setData(BCDeviceP2pInfoData data) {
        this.data = data;
    }

    /**
     * Returns data.devId only when the reply is non-null, its error code is 0 and data is present;
     * otherwise it returns null. An empty devId comes back unchanged, so callers need their own
     * emptiness check.
     */
    public static String getUuid(BCDeviceP2pInfo bcDeviceP2pInfo) {
        String uuid = null;
        // The checks run left to right, so data is never read on a null reply.
        if (bcDeviceP2pInfo != null && (bcDeviceP2pInfo.errorCode == 0)
                && bcDeviceP2pInfo.data != null) {
            uuid = bcDeviceP2pInfo.data.devId;
            if (!TextUtils.isEmpty(uuid)) {
            }
        }
        return uuid;
    }

}
