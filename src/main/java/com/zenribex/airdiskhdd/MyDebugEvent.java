/*
 * Key strings for debug log events about saving device information. KEY_SAVE_DEVICE and
 * SUB_KEY_SAVE_DEVICE hold the same string, so a log entry's text alone can't tell them apart.
 */
package com.zenribex.airdiskhdd;

/** 
 * 调试日志事件的键
 */
public class MyDebugEvent {

    // 保存设备信息
    public static final String KEY_SAVE_DEVICE = "SAVE_DEVICE";
    public static final String SUB_KEY_GET_REMOTE = "GET_REMOTE_KEY";
    public static final String SUB_KEY_GET_DEVICE_DB_INFO = "GET_DEVICE_DB_INFO";
    public static final String SUB_KEY_GET_ALL_DEVICE = "GET_ALL_DEVICE";
    public static final String SUB_KEY_SAVE_DEVICE = "SAVE_DEVICE";
    public static final String SUB_KEY_SAVE_DEVICE_DB_INFO = "SAVE_DEVICE_DB_INFO";
}
