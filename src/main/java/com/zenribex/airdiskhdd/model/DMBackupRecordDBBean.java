/*
 * Pairs a name with a uuid and mac; the constructor takes uuid before mac.
 */
package com.zenribex.airdiskhdd.model;

public class DMBackupRecordDBBean {
	
	public String name;
	public String mac;
	public String uuid = "";
	
	public DMBackupRecordDBBean (String name, String uuid, String mac) {
		this.name = name;
		this.mac = mac;
		this.uuid = uuid;
	}
	
	
}
