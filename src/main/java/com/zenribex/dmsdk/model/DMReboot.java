/*
 * Pairs the errorCode from DMModelBase with an int rebootTime, both set by the constructor.
 */
package com.zenribex.dmsdk.model;

public class DMReboot extends DMModelBase {


    public int rebootTime;

    public DMReboot(int errorCode, int rebootTime){
        this.rebootTime = rebootTime;
        this.errorCode = errorCode;
    }

}
