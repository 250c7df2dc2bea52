package com.zenribex.airdiskhdd.backup;

/**
 * Callbacks of a contacts backup, recovery or delete. onProgress returns true to stop.
 */
public abstract class BackupInfoListener {

    public abstract boolean onProgress(long progress, long max);

    public abstract void onCompleted(boolean bRet, int errorCode, long total);
}
