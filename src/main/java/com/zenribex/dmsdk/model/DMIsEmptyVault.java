/*
 * Pairs an error code with the isEmpty result, both set by the constructor.
 */
package com.zenribex.dmsdk.model;

public class DMIsEmptyVault {

	public int errorCode;
	public boolean isEmpty;
	public DMIsEmptyVault(int errorCode, boolean ret){
		this.errorCode = errorCode;
		this.isEmpty = ret;
	}
}
