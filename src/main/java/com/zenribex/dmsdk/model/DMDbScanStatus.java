/*
 * Result of getDbScanStatus: the error code and the scan status value.
 */
package com.zenribex.dmsdk.model;

/**
 * db db扫描状态
 *
 */

public class DMDbScanStatus {
    public int errorCode;
    public int status;

    public DMDbScanStatus(int errorCode, int status) {
        this.errorCode = errorCode;
        this.status = status;
    }
}
