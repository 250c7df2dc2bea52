/*
 * Holds wired-connection settings as strings: PPPoE login, static addressing, DNS servers and
 * enable flags. The no-argument constructor sets every field to an empty string, except WiredMode,
 * which becomes "NONE", and JoinWired_flag, which becomes "0". The copy constructor takes every
 * field from another instance.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class JoinWired implements Serializable
{
	/**
	 * The flags are bit values 1, 2 and 4, so they can be combined with OR. JoinWired_flag itself
	 * is a String, so it has to be parsed before any bit test.
	 */
	public static final int JoinWired_flag_PPPoE = 1;
	public static final int JoinWired_flag_StaticIP = 1 << 1;
	public static final int JoinWired_flag_DHCP = 1 << 2;
	
	public String user;
	public String password;
	
	public String WiredMode;
	
	public String ip;
	public String mask;
	public String gateway;
	public String dns1;
	public String dns2;
	
	public String JoinWired_flag;
	
	public String JoinWired_enable;
	public String PPPOE_enable;
	public String DHCP_enable;
	public String StaticIP_enable;
	
	public JoinWired()
	{
		user = "";
		password = "";
		WiredMode = "NONE";
		ip = "";
		mask = "";
		gateway = "";
		dns1 = "";
		dns2 = "";
		JoinWired_flag = "0";
		
		JoinWired_enable = "";
		PPPOE_enable = "";
		DHCP_enable = "";
		StaticIP_enable = "";
	}
	/**
	 * Throws NullPointerException if e is null.
	 */
	public JoinWired(JoinWired e)
	{
		this.user = e.user;
		this.password = e.password;
		this.WiredMode = e.WiredMode;
		this.ip = e.ip;
		this.mask = e.mask;
		this.gateway = e.gateway;
		this.dns1 = e.dns1;
		this.dns2 = e.dns2;
		this.JoinWired_flag = e.JoinWired_flag;
		this.JoinWired_enable = e.JoinWired_enable;
		this.PPPOE_enable = e.PPPOE_enable;
		this.DHCP_enable = e.DHCP_enable;
		this.StaticIP_enable = e.StaticIP_enable;
	}
}
