/*
 * Holds the OTA upgrade file path, a damai folder under external storage.
 */
package com.telsaza.impl;

import android.os.Environment;

import java.io.File;

public class GlobalFiled {
	/** ota的升级文件路径 **/
	public final static String OTAUPGRADE_FILEPATH = Environment.getExternalStorageDirectory() + File.separator +"damai";

}
