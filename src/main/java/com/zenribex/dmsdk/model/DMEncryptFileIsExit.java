/*
 * Pairs an error code with the boolean isExit, both set by the constructor.
 */
package com.zenribex.dmsdk.model;

public class DMEncryptFileIsExit {

	public int errorCode;
	public boolean isExit;
	
	public DMEncryptFileIsExit(int errorCode, boolean ret){
		this.errorCode = errorCode;
		this.isExit = ret;
	}
}
