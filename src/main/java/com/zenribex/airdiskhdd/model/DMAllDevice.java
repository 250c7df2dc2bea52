/*
 * Describes one device entry: its network identity (ip, mac, ssid), a type taken from LAN, REMOTE
 * or SHARE, a status number, an online state, and an optional license, model and bcCode.
 */
package com.zenribex.airdiskhdd.model;

public class DMAllDevice {

	public static final int LAN = 0;
	public static final int REMOTE = 1;
	public static final int SHARE = 2;
	/**
	 * NONE is the starting value until an online state is set.
	 */
	public enum OnLineStatu{
		NONE,
		ONLINE,
		OUTLINE,
		}
	

	public int type = LAN;//0-local,1-remote,2-share
	public int statu;
	public OnLineStatu onLine = OnLineStatu.NONE;//0-unknown,1-online,2-offline
	public String ip;
	public String ssid;
	public String mac;
	public String license; //(device license)
	public String model; //(device model)
	public String bcCode; //(device bcCode)
	public DMAllDevice(String ip, String mac, String ssid, int type, int statu, String license, String model, String bcCode) {
		this.ip = ip;
		this.mac = mac;
		this.ssid = ssid;
		this.type = type;
		this.statu = statu;
		this.license = license;
		this.model = model;
        this.bcCode = bcCode;
	}
	
	/**
	 * Shorter form with no license or bcCode; both stay null and onLine stays NONE.
	 */
	public DMAllDevice(String ip, String mac, String ssid, int type, int statu, String model) {
		this.ip = ip;
		this.mac = mac;
		this.ssid = ssid;
		this.type = type;
		this.statu = statu;
        this.model = model;
	}
}
