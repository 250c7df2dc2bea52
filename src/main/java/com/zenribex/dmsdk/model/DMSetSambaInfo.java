package com.zenribex.dmsdk.model;

/**
 * 对应 DMSambaInfo ，用于设置Samba。
 */
public class DMSetSambaInfo {
	/**
	 * Only enable and password are carried. Fields left unset stay 0 and null.
	 */
	public int enable;
	public String password;
}
