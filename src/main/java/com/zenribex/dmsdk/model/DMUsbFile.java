/*
 * Bundles a libaums UsbFile handle with a device name, capacity, free space, occupied space and
 * last-modified value. Only the default constructor exists, so every field is filled through its
 * setter. The three size fields are stored independently, and nothing here derives occupiedSpace
 * from capacity and freeSpace.
 */
package com.zenribex.dmsdk.model;

import com.github.mjdev.libaums.fs.UsbFile;

public class DMUsbFile {
    private String deviceName;
    private long capacity;
    private long freeSpace;
    private long occupiedSpace;
    private long lastModify;
    /**
     * Null until setUsbFile is called, so callers of getUsbFile must allow for a missing handle.
     */
    private UsbFile usbFile;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getOccupiedSpace() {
        return occupiedSpace;
    }

    public void setOccupiedSpace(long occupiedSpace) {
        this.occupiedSpace = occupiedSpace;
    }

    public UsbFile getUsbFile() {
        return usbFile;
    }

    public void setUsbFile(UsbFile usbFile) {
        this.usbFile = usbFile;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }
}
