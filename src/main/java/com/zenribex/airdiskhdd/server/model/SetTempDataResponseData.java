/*
 * Gson model for the data part of a set-temp-data reply, which holds a string code and an integer
 * that are read and written through plain getters and setters.
 */
package com.zenribex.airdiskhdd.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetTempDataResponseData {

    @SerializedName("code")
    @Expose
    private String code;
    /**
     * The JSON key and the field are both spelled exprect, so a server key spelled any other way
     * would leave this field null.
     */
    @SerializedName("exprect")
    @Expose
    private Integer exprect;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getExprect() {
        return exprect;
    }

    public void setExprect(Integer exprect) {
        this.exprect = exprect;
    }
}
