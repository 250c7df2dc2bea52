/*
 * Connection mode reported for the terminal, with the error code of the query.
 */
package com.zenribex.dmsdk.model;

/**
 * 终端连接模式返回实体
 *
 */

public class ConnectMode {
    public int errorCode;
    public int mode;

    public ConnectMode(int errorCode, int mode) {
        this.errorCode = errorCode;
        this.mode = mode;
    }

}
