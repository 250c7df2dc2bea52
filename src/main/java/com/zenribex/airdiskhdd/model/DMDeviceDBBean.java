/*
 * Holds a device's name, mac, license, model and bcCode for storage.
 */
package com.zenribex.airdiskhdd.model;

public class DMDeviceDBBean {
	
	public String name;
	public String mac;
	public String license = "";
    public String bcCode ;
	public String model;
	/**
	 * The second argument fills mac, and bcCode is left null.
	 */
	public DMDeviceDBBean (String name, String uuid, String license, String model) {
		this.name = name;
		this.mac = uuid;
		this.license = license;
        this.model = model;
	}

    /**
     * Fills all five fields, with mac and bcCode passed in explicitly.
     */
    public DMDeviceDBBean (String name, String mac, String license, String model, String bcCode) {
        this.name = name;
        this.mac = mac;
        this.license = license;
        this.model = model;
        this.bcCode = bcCode;
    }
	
}
