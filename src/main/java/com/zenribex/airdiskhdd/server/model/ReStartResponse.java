/*
 * Gson model for a restart reply that maps the JSON keys error_code and error_msg onto two public
 * fields.
 */
package com.zenribex.airdiskhdd.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReStartResponse {

    @SerializedName("error_code")
    @Expose
    public Integer errorCode;

    @SerializedName("error_msg")
    @Expose
    public String errorMsg;
}
