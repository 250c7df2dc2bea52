/*
 * Holds the auth URL that Gson reads from the "auth_url" key of the platform_auth_info object.
 */
package com.zenribex.airdiskhdd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlatformAuthInfoBean {

    /**
     "platform_auth_info": { "auth_url": "www.qq.com" }
     */
    @SerializedName("auth_url")
    @Expose
    public String authUrl;
	
}
