/*
 * Event carrying a single integer result code set by its constructor.
 */
package com.zenribex.airdiskhdd.event;

public class VaultPasswordEvent {
    public int ret;

    public VaultPasswordEvent(int ret) {
        this.ret = ret;
    }

}
