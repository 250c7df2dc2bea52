/*
 * Carries one string that Gson binds to the JSON key "BC", read and written through the accessors.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BC {

    @SerializedName("BC")
    @Expose
    public String bcCode;

    public void setBC(String bcCode) {
        this.bcCode = bcCode;
    }
	
	public String getBC() {
		return bcCode;
	}
}
