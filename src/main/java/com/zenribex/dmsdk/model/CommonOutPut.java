/*
 * Result of a remote command: the operation code paired with its error code.
 */
package com.zenribex.dmsdk.model;

/**
 * 远程命令的返回实体类
 *
 */

public class CommonOutPut {

    public int errorCode;
    public int opCode;

    public CommonOutPut(int opCode, int errorCode) {
        this.errorCode = errorCode;
        this.opCode = opCode;
    }

    /**
     * Error-only result; opCode keeps the int default of 0.
     */
    public CommonOutPut(int errorCode) {
        this.errorCode = errorCode;
    }
}
