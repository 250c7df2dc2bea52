package com.zenribex.dmsdk.model;

/**
 * Token returned when the vault is opened, with the error code.
 */
public class DMOpenVault {

	public int errorCode;
	public String token;
	
	public DMOpenVault(int errorCode, String token){
		this.errorCode = errorCode;
		this.token = token;
	}	
}
