package com.zenribex.dmsdk.model;

/**
 * Backup binding of the device's disk: mStatus 2 means bound, mId identifies the disk and
 * mTotalSize is its capacity in bytes.
 */
public class DMBindInfo extends DMModelBase {
    public String mId;
    public int mStatus;
    public long mTotalSize;

    public DMBindInfo(int errorCode, String id, int status, long totalSize) {
        this.errorCode = errorCode;
        this.mId = id;
        this.mStatus = status;
        this.mTotalSize = totalSize;
    }
}
