/*
 * Pairs an error code with a token string, both set by the constructor.
 */
package com.zenribex.dmsdk.model;

public class DMLoginVault {

	public int errorCode;
	public String token;
	public DMLoginVault(int errorCode, String token){
		this.errorCode = errorCode;
		this.token = token;
	}
	
}
