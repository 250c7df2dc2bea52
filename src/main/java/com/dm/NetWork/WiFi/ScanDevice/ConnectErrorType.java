package com.dm.NetWork.WiFi.ScanDevice;

/**
 * Failure a scan or connect task returns instead of its normal result.
 */
public enum ConnectErrorType {
    ERROR_NOTOPENWIFI
}
