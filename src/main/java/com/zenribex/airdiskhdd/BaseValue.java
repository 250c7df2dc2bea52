/*
 * Holds process-wide device and task state in static fields, most of them volatile so that a write
 * on one thread is seen by others; cleanDeviceInfo resets the device identity part.
 */
package com.zenribex.airdiskhdd;

import com.zenribex.dmsdk.model.DMThunderInfo;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.ArrayList;
import java.util.List;

public class BaseValue {
    public static String myIp = "";
    public static final String Port = ":80";
    public static final int nativePort = 13111;
    public static volatile String Host = "";
    public static volatile String DeviceName = "";
    public static volatile String mac = "";
    public static volatile String ValutPath;
    public static volatile String model;
    public static volatile String brand;
    public static volatile IDMOTA dmota = null;
    public static volatile long taskTotalSize = 0;//大小
    public static volatile long diskFreeSize = 0;//硬盘剩余大小
    public static volatile boolean backing_album = false;
    public static volatile boolean backing_contacts = false;
    public static List<String> bigFiles = new ArrayList<>();
    public static volatile int supportFucntion = 0;
    public static volatile int supportFucntionList2 = 0;//扩展功能
    /**
     * Starts at -1, the same value cleanDeviceInfo restores.
     */
    public static int deviceConnectInfo = -1;
    public static DMThunderInfo thunderInfo;


    /**
     * Resets the identity and capability fields to empty strings or defaults; myIp, dmota, the
     * size counters, the backup flags, bigFiles, supportFucntionList2 and thunderInfo keep their
     * values.
     */
    public static void cleanDeviceInfo() {
        DeviceName = "";
        mac = "";
        ValutPath = "";
        Host = "";
        model = "";
        brand = "";
        supportFucntion = 0;
        deviceConnectInfo = -1;
    }


}
