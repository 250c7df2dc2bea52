/*
 * Extends backup with restore, delete and status reporting for described backup records, plus a
 * listener setter and a record listing from IBackupInfoSetting.
 */
package com.zenribex.airdiskhdd.backup;

public interface IBackupInfo extends IBackup, IBackupInfoSetting {


    enum RecoverMode{
        REPLACE,
        COVER,
    }

    enum BackupInfoStatus{
        IDLE,
        RUNNING,
        PAUSE,
        COMPLETED,
    }

    void setBackupInfoListener(BackupInfoListener listener);

    /**
     * Restore declares InterruptedException, so callers must handle interruption while it runs.
     */
    void recover(RecoverMode recoverMode, AbstractBackupInfoDscreption dscreption) throws InterruptedException;
    void delete(AbstractBackupInfoDscreption dscreption) throws Exception;

    BackupInfoStatus getBackupInfoStatus();
}
