/*
 * Event describing a device list change: the DMAllDevice involved, and whether it was added (isAdd
 * true) or not.
 */
package com.zenribex.airdiskhdd.event;

import com.zenribex.airdiskhdd.model.DMAllDevice;

public class DeviceOnChangeEvent {

    public boolean isAdd;
    public DMAllDevice device;

    public DeviceOnChangeEvent(boolean isAdd,DMAllDevice device) {
        this.isAdd=isAdd;
        this.device=device;
    }
}
