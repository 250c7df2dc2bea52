/*
 * Result pairing an error code with the DB scan enable value, kept as an int.
 */
package com.zenribex.dmsdk.model;

/**
 * db db扫描状态使能值
 *
 */

public class DMDbScanStatusEnable {
    public int errorCode;
    public int enable;

    public DMDbScanStatusEnable(int errorCode, int enable) {
        this.errorCode = errorCode;
        this.enable = enable;
    }
}
