/*
 * Carries status, delay and text strings, each empty by default.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class Return
{
	public String status;
	public String delay;
	public String text;
	
	public Return()
	{
		status = "";
		delay = "";
		text = "";
	}

}
