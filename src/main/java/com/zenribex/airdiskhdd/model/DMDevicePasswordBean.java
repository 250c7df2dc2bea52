/*
 * Pairs a device mac with a password; the constructor overwrites the empty default.
 */
package com.zenribex.airdiskhdd.model;

public class DMDevicePasswordBean {
	
	public String mac;
	public String password = "";
	public DMDevicePasswordBean (String mac, String password) {
		this.mac =mac;
		this.password = password;
	}
	
}
