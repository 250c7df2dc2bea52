/*
 * Turns a numeric work-mode string into a localized label from string resources, and returns null
 * when the mode is null.
 */
package com.dm.xunlei.udisk.Network.Util;

import android.content.Context;

import com.dm.xunlei.udisk.wificonnect.R;

public class WebSettingUtil {
	public static String getFriendlyWorkMode(Context context,String workMode) {
		String FriendlyWorkMode = null;
		if (workMode != null) {
			// Non-numeric text makes parseInt throw NumberFormatException, and any number other
			// than 0, 1 or 2 falls to the default, so "7" reads as wireless.
			int ModeId = Integer.parseInt(workMode);
			switch (ModeId) {
			case 0: {
				String Wired = context.getString(R.string.DM_SetUI_Wired);
				FriendlyWorkMode = Wired;
			}
				break;
			case 1: {
				String Wireless = context.getString(R.string.DM_SetUI_Wireless);
				FriendlyWorkMode = Wireless;
			}
				break;
			case 2: {
				String _3G = context.getString(R.string.DM_SetUI_3G);
				FriendlyWorkMode = _3G;
			}
				break;
			default:
				String Wireless = context.getString(R.string.DM_SetUI_Wireless);
				FriendlyWorkMode = Wireless;
				break;
			}
		}
		return FriendlyWorkMode;		
	}
}
