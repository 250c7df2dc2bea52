package com.zenribex.airdiskhdd.backup;

/**
 * One backup stored on the device: its device path, file name, time (ms) and size.
 */
public abstract class AbstractBackupInfoDscreption {
    public String path;
    public String name;
    public long time;
    public long size;

    protected AbstractBackupInfoDscreption(String path, String name, long time, long size) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.size = size;
    }
}
