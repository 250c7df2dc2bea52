/*
 * Models a platform authorization JSON reply with a version, a reserve string, a platform type and
 * a nested object holding an auth URL. The static helper below extracts that URL.
 */
package com.zenribex.airdiskhdd.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlatformAuthBean {

    /**
     {
         "version": "",
         "reserve": "",
         "platform_type": "qq",
         "platform_auth_info": {
             "auth_url": "www.qq.com"
         }
     }
     */
    @SerializedName("version")
    @Expose
    public Integer version;
    @SerializedName("reserve")
    @Expose
    public String reserve;
    @SerializedName("platform_type")
    @Expose
    public String platformType;
    @SerializedName("platform_auth_info")
    @Expose
    public PlatformAuthInfoBean platformAuthInfo;
	
	/**
	 * Returns the nested authUrl when both the bean and its platformAuthInfo are non-null, and
	 * null otherwise; an empty string passes through unchanged.
	 */
	public static String getAuthUrl(PlatformAuthBean platformAuthBean) {
		
		String authUrl = null ;
		if (platformAuthBean != null && platformAuthBean.platformAuthInfo != null) {
			authUrl = platformAuthBean.platformAuthInfo.authUrl;
			if(!TextUtils.isEmpty(authUrl)) {
			}
		}
		return authUrl;
	}
}
