/*
 * Event carrying one integer result, res, assigned in its constructor.
 */
package com.zenribex.airdiskhdd.event;

public class ZipOperationRefreshEvent {
    public ZipOperationRefreshEvent(int res){
        this.res = res;
    }
    public int res;
}
