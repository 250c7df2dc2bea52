/*
 * The answer to the setTempData call: an error_code and a data object. The boxed Integer stays
 * null if error_code is absent, so check it before unboxing.
 */
package com.zenribex.airdiskhdd.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetTempDataResponse {

    @SerializedName("error_code")
    @Expose
    private Integer errorCode;
    @SerializedName("data")
    @Expose
    private SetTempDataResponseData data;

    public Integer getErrorCode() {
        return errorCode;
    }

    public SetTempDataResponseData getData() {
        return data;
    }
}
