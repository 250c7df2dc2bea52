package com.zenribex.dmsdk.model;

/**
 * The disk the device offers to the netdisk service: its path and sizes in bytes.
 */
public class BaiduNasStorage extends DMModelBase {
    private String path;
    private long total;
    private long used;

    public BaiduNasStorage(int errorCode, String path, long total, long used) {
        this.errorCode = errorCode;
        this.path = path;
        this.total = total;
        this.used = used;
    }

    public String getPath() {
        return path;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }
}
