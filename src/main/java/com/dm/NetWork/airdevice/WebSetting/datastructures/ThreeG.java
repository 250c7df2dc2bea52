/*
 * Holds mobile-data dial settings as strings: the enable flag, connection status, dial number, APN
 * mode and name, login, operator and type. A copy constructor duplicates another instance.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class ThreeG implements Serializable {
	/**
	 * status is compared with these text codes, "0" to "2", not with ints.
	 */
	public static final String STATUS_DISCONNECTED = "0";//已断开
	public static final String STATUS_CONNECTING = "1";//正在连接
	public static final String STATUS_CONNECTED = "2";//已连接
	
	public String enable;//是否启用
	public String status;//0:disconnected 1:connecting 2:connect
	public String dialnumber;//联网拨号码
	public String apnmode;
	public String apn;//接入点名称
	public String username;//用户名
	public String password;//联网密码
	public String operator;//运营商
	public String type;
	/**
	 * All fields start empty, so status matches none of the STATUS constants until it is set.
	 */
	public ThreeG()
	{
		enable = "";
		status = "";
		dialnumber = "";
		apnmode = "";
		apn = "";
		username = "";
		password = "";
		operator = "";
		type = "";
	}

	/**
	 * Strings are immutable, so the copy does not change when e does. Throws NullPointerException
	 * if e is null.
	 */
	public ThreeG(ThreeG e)
	{
		this.enable = e.enable;
		this.status = e.status;
		this.dialnumber = e.dialnumber;
		this.apnmode = e.apnmode;
		this.apn = e.apn;
		this.username = e.username;
		this.password = e.password;
		this.operator = e.operator;
		this.type = e.type;
	}
}
