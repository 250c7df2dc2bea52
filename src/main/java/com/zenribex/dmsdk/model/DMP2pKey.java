package com.zenribex.dmsdk.model;

//key是p2p的key
public class DMP2pKey {

	/**
	 * P2P key, with whether the feature is enabled.
	 */
	public int errorCode;
	public boolean isEnable;
	public String key;
	public DMP2pKey(int errorCode, boolean isEnable, String key){
		this.errorCode = errorCode;
		this.isEnable = isEnable;
		this.key = key;
	}
	
}
