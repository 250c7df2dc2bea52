/*
 * The answer to the getTempData call: an error_code and a data object holding the stored text.
 * Gson leaves either one null when the JSON lacks it.
 */
package com.zenribex.airdiskhdd.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTempDataResponse {

    @SerializedName("error_code")
    @Expose
    private Integer errorCode;
    @SerializedName("data")
    @Expose
    private GetTempDataResponseData data;

    public Integer getErrorCode() {
        return errorCode;
    }

    public GetTempDataResponseData getData() {
        return data;
    }
}
