/*
 * Holds Samba share settings plus an errorCode in public fields; the no-argument constructor
 * leaves numbers at 0 and strings null, and the other copies each argument.
 */
package com.zenribex.dmsdk.model;

public class DMSambaInfo {
	public int errorCode;
	public String user;
	public String password;
	public int port;

	public String path;

	public int status;
	public int anonymous_en;
	public int enable;

	public DMSambaInfo(){

	}
	public DMSambaInfo(int errorCode, String user, String password, int port, String path, int status, int anonymous_en, int enable) {
		this.errorCode = errorCode;
		this.user = user;
		this.password = password;
		this.port = port;
		this.path = path;
		this.status = status;
		this.anonymous_en = anonymous_en;
		this.enable = enable;
	}
}
