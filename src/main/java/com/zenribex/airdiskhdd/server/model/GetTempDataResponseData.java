package com.zenribex.airdiskhdd.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTempDataResponseData {

    /**
     * The stored text: Base64 of the shared device's JSON.
     */
    @SerializedName("data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }
}
