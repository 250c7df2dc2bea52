/*
 * Pairs an error code with the isOpen flag, both set by the constructor.
 */
package com.zenribex.dmsdk.model;

public class DMIsOpeningVault {

	public int errorCode;
	public boolean isOpen;
	public DMIsOpeningVault(int errorCode, boolean isOpen){
		this.errorCode = errorCode;
		this.isOpen = isOpen;
	}
	
}
