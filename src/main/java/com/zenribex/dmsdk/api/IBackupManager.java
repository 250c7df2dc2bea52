package com.zenribex.dmsdk.api;

import com.zenribex.dmsdk.model.DMBackup;
import com.zenribex.dmsdk.model.DMBindInfo;

import java.util.List;

public interface IBackupManager {

    /**
     * Backup binding of the device's disk (mStatus 2 = bound).
     */
    DMBindInfo getBindInfo();

    boolean isFileBackUped(String fileUuid);

    /**
     * Returns the files of the list that the device has not backed up yet.
     */
    List<String> filterBackupFiles(String[] files);

    int backupFile(DMBackup backup);
}
