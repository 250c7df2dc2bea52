/*
 * Carries the device fields sent inside a PC login request; Gson writes them under the keys bc,
 * name, mac, model and password.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PCLoginAuthSentDataBean {

    /**
     * Arguments run bc, mac, name, model, password, which differs from the field order, so callers
     * must pass mac second.
     */
    public PCLoginAuthSentDataBean(String bc, String mac, String name, String model, String password) {
        this.bc = bc;
        this.mac = mac;
        this.name = name;
        this.model = model;
        this.password = password;
    }

    @SerializedName("bc")
    @Expose
    public String bc;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("mac")
    @Expose
    public String mac;
    @SerializedName("model")
    @Expose
    public String model;
    @SerializedName("password")
    @Expose
    public String password;
	
}
