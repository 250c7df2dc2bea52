/*
 * Extends ShareDeviceInfo with a boxed online flag that starts true.
 */
package com.zenribex.airdiskhdd.model;

public class QRScanDeviceInfo extends ShareDeviceInfo{

    public Boolean isOnLine = true;
}
